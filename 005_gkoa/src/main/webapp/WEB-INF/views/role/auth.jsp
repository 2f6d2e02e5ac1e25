<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>角色授权</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<h3>角色授权：菜单和功能</h3>
	<p id="msg"></p>
	<form onsubmit="return saveAuth(this, document.getElementById('tree'), '${ctx}/role/saveAuth')">
		<input type="hidden" name="roleid" value="${roleId}">
		<input type="hidden" name="mids"><input type="hidden" name="fids">
		<ul id="tree"></ul>
		<p><input type="submit" value="保存授权"> <a href="${ctx}/role/main">返回</a></p>
	</form>
	<script>authTree(document.getElementById('tree'), '${ctx}/role/menuAuthTree?root=true&roleid=${roleId}');</script>
</body>
</html>
