<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>个人证明</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<h3>个人证明</h3>
<c:if test="${not empty zmlist}"><p>已有：<c:forEach items="${zmlist}" var="z"><c:out value="${z.name}"/>；</c:forEach></p></c:if>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/zm/save', function() { location.href = '${ctx}/zm/main'; })">
	<input type="hidden" name="id" value="${zm.id}">
	<p>名称：<input name="name" size="60" value="<c:out value='${zm.name}'/>"></p>
	<p>说明：<br><textarea name="reason" rows="4" cols="60"><c:out value="${zm.reason}"/></textarea></p>
	<button>保存</button> <a href="${ctx}/zm/main">返回</a>
</form>
</body>
</html>
