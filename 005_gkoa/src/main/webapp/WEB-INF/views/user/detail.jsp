<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>${empty record.id ? '新增' : '修改'}用户（${record.orgName}）</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = 'main?orgid=${record.org}' })">
		<input type="hidden" name="id" value="${record.id}">
		<input type="hidden" name="org" value="${record.org}"><input type="hidden" name="orgName" value="${record.orgName}">
		<p>姓名：<input name="name" value="${record.name}" required></p>
		<p>登录名：<input name="uname" value="${record.uname}" required></p>
		<p>有效：<select name="valid"><c:forEach items="${ty_sf}" var="o">
			<option value="${o.code}" ${o.code == (empty record.valid or record.valid ? '1' : '0') ? 'selected' : ''}>${o.text}</option></c:forEach></select></p>
		<p><input type="submit" value="保存"> <a href="main?orgid=${record.org}">返回</a></p>
	</form>
</body>
</html>
