<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>联系人</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>${empty txl ? '新增' : '修改'}联系人</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = 'main' })">
		<input type="hidden" name="id" value="${txl.id}">
		<p>姓名：<input name="name" value="${txl.name}" required></p>
		<p>单位：<input name="orgname" value="${txl.orgname}"></p>
		<p>电话：<input name="tel" value="${txl.tel}"> 手机：<input name="mobile" value="${txl.mobile}"></p>
		<p>邮箱：<input name="email" value="${txl.email}"></p>
		<p>分组：<select name="zmid"><option value="">无</option><c:forEach items="${zmlist}" var="z">
			<option value="${z.id}" ${z.id == txl.zmid ? 'selected' : ''}>${z.name}</option></c:forEach></select></p>
		<p>排序：<input name="sortno" value="${txl.sortno}"></p>
		<p><input type="submit" value="保存"> <a href="main">返回</a></p>
	</form>
</body>
</html>
