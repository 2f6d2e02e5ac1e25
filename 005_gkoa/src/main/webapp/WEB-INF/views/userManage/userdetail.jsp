<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<h3>${empty record.id ? '新增' : '修改'}用户</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = 'main?orgid=' + document.getElementById('org').value })">
		<input type="hidden" name="id" value="${record.id}">
		<p>机构：<select name="org" id="org"></select></p>
		<p>姓名：<input name="name" value="${record.name}" required></p>
		<p>登录名：<input name="uname" value="${record.uname}" required></p>
		<p>排序：<input name="sortno" value="${record.sortno}"></p>
		<p>微信号：<input name="weixinid" value="${record.weixinid}"></p>
		<p>有效：<select name="valid"><c:forEach items="${ty_sf}" var="o">
			<option value="${o.code}" ${o.code == (empty record.valid or record.valid ? '1' : '0') ? 'selected' : ''}>${o.text}</option></c:forEach></select></p>
		<p>角色（不选则不变）：<select name="roleId" multiple size="6"><c:forEach items="${roleList}" var="r">
			<option value="${r.id}" ${fn:contains(role, r.id) ? 'selected' : ''}>${r.name}</option></c:forEach></select></p>
		<p><input type="submit" value="保存"> <a href="main?orgid=${orgid}">返回</a></p>
	</form>
	<script>orgOptions(document.getElementById('org'), '${ctx}/org/tree?id=00', '${orgid}');</script>
</body>
</html>
