<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>按钮</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>${empty record ? '新增' : '修改'}按钮（菜单：${precord.name}）</h3>
	<p id="msg"></p>
	<form action="saveBtn" onsubmit="return postForm(this, null, function() { location = 'main' })">
		<input type="hidden" name="id" value="${record.id}">
		<input type="hidden" name="mid" value="${precord.id}">
		<p>名称：<input name="name" value="${record.name}" required></p>
		<p>编码（权限名的功能部分）：<input name="code" value="${record.code}" required></p>
		<p>图标：<input name="icon" value="${record.icon}"></p>
		<p>排序：<input name="sortno" value="${empty record ? 0 : record.sortno}"></p>
		<p>有效：<select name="valid"><c:forEach items="${ty_sf}" var="o">
			<option value="${o.code}" ${o.code == (empty record.valid or record.valid ? '1' : '0') ? 'selected' : ''}>${o.text}</option></c:forEach></select></p>
		<p><input type="submit" value="保存"> <a href="main">返回</a></p>
	</form>
</body>
</html>
