<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>个人意见</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<h3>个人意见</h3>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/gryj/save', function() { location.href = '${ctx}/gryj/main'; })">
	<input type="hidden" name="id" value="${op.id}">
	<p>名称：<input name="name" size="60" value="<c:out value='${op.name}'/>"></p>
	<button>保存</button> <a href="${ctx}/gryj/main">返回</a>
</form>
</body>
</html>
