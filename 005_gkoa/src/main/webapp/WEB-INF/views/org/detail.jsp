<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>机构</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<%-- /org与/orgManage共用（/org修改时只保存名称） --%>
	<h3>${empty record ? '新增' : '修改'}机构</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = 'main' })">
		<input type="hidden" name="id" value="${record.id}">
		<input type="hidden" name="pid" value="${empty record ? precord.id : record.pid}">
		<p>上级机构：${precord.name}</p>
		<p>名称：<input name="name" value="${record.name}" required></p>
		<p>排序：<input name="sortno" value="${empty record ? 0 : record.sortno}"></p>
		<p>备注：<input name="remark" value="${record.remark}"></p>
		<p><input type="submit" value="保存"> <a href="main">返回</a></p>
	</form>
</body>
</html>
