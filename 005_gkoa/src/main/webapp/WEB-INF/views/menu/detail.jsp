<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>菜单</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>${empty record ? '新增' : '修改'}菜单（上级：${precord.name}）</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = 'main' })">
		<input type="hidden" name="id" value="${record.id}">
		<input type="hidden" name="pid" value="${empty record ? precord.id : record.pid}">
		<p>名称：<input name="name" value="${record.name}" required></p>
		<p>编码：<input name="code" value="${record.code}" required></p>
		<p>地址：<input name="url" value="${record.url}"></p>
		<p>图标：<input name="icon" value="${record.icon}"> <input name="icon2" value="${record.icon2}"></p>
		<p>排序：<input name="sortno" value="${empty record ? 0 : record.sortno}"></p>
		<p>叶子菜单：<select name="leaf"><c:forEach items="${ty_sf}" var="o">
			<option value="${o.code}" ${o.code == (empty record.leaf or record.leaf ? '1' : '0') ? 'selected' : ''}>${o.text}</option></c:forEach></select></p>
		<p>外部链接：<select name="outLink"><c:forEach items="${ty_sf}" var="o">
			<option value="${o.code}" ${o.code == (record.outLink ? '1' : '0') ? 'selected' : ''}>${o.text}</option></c:forEach></select></p>
		<p>有效：<select name="valid"><c:forEach items="${ty_sf}" var="o">
			<option value="${o.code}" ${o.code == (empty record.valid or record.valid ? '1' : '0') ? 'selected' : ''}>${o.text}</option></c:forEach></select></p>
		<p><input type="submit" value="保存"> <a href="main">返回</a></p>
	</form>
</body>
</html>
