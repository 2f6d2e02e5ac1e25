<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>字典</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<c:set var="back" value="${codeEntity.pid == '00' ? 'main' : 'view?id='.concat(codeEntity.pid)}"/>
	<h3>${empty codeEntity.id ? '新增' : '修改'}${codeEntity.pid == '00' ? '字典' : '字典项'}</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = '${back}' })">
		<input type="hidden" name="id" value="${codeEntity.id}">
		<input type="hidden" name="pid" value="${codeEntity.pid}"><input type="hidden" name="pcode" value="${codeEntity.pcode}">
		<p>文字：<input name="text" value="${codeEntity.text}" required></p>
		<p>编码：<input name="code" value="${codeEntity.code}" required></p>
		<p>排序：<input name="sortno" value="${empty codeEntity.id ? 0 : codeEntity.sortno}"></p>
		<p><input type="submit" value="保存"> <a href="${back}">返回</a></p>
	</form>
</body>
</html>
