<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>单位</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<h3>单位</h3>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/dwxx/save', function() { location.href = '${ctx}/dwxx/main'; })">
	<input type="hidden" name="id" value="${op.id}">
	<p>名称：<input name="name" size="60" value="<c:out value='${op.name}'/>"></p>
	<button>保存</button> <a href="${ctx}/dwxx/main">返回</a>
</form>
</body>
</html>
