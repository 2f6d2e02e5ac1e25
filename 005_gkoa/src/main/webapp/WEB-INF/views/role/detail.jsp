<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>角色</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>${empty record ? '新增' : '修改'}角色（编码随名称）</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = 'main' })">
		<input type="hidden" name="id" value="${record.id}">
		<p>名称：<input name="name" value="${record.name}" required></p>
		<p>排序：<input name="sortno" value="${empty record ? 0 : record.sortno}"></p>
		<p><input type="submit" value="保存"> <a href="main">返回</a></p>
	</form>
</body>
</html>
