<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>角色用户</title>
</head>
<body>
	<h3>角色“${role.name}”的用户</h3>
	<table border="1">
		<thead><tr><th>姓名</th><th>登录名</th><th>机构</th></tr></thead>
		<c:forEach items="${list}" var="u"><tr><td>${u.name}</td><td>${u.uname}</td><td>${u.orgName}</td></tr></c:forEach>
	</table>
	<p><a href="${ctx}/role/main">返回</a></p>
</body>
</html>
