<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>机构授权</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<%-- /org与/orgManage共用：本页为 <base>/auth/{id}，处理方法在上一级 --%>
	<h3>机构授权：菜单和功能</h3>
	<p id="msg"></p>
	<form onsubmit="return saveAuth(this, document.getElementById('tree'), '../saveAuth')">
		<input type="hidden" name="orgId" value="${orgId}">
		<input type="hidden" name="mids"><input type="hidden" name="fids">
		<ul id="tree"></ul>
		<p><input type="submit" value="保存授权"> <a href="../main">返回</a></p>
	</form>
	<script>authTree(document.getElementById('tree'), '../menuAuthTree?root=true&orgId=${orgId}');</script>
</body>
</html>
