<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择部门</title>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<h3>选择部门</h3>
	<form action="main">
		<select id="orgs" multiple size="12"></select>
		<input type="hidden" name="department">
		<p><input type="submit" value="确定" onclick="this.form.elements.department.value = Array.prototype.filter.call(
			document.getElementById('orgs').options, function(o) { return o.selected; }).map(function(o) { return o.text.trim(); }).join(',')"></p>
	</form>
	<script>orgOptions(document.getElementById('orgs'), '${ctx}/org/tree?id=00');</script>
</body>
</html>
