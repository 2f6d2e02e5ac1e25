<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>机构属性</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<%-- /org与/orgManage共用；属性主键即所属机构id，新增时机构取自参数org --%>
	<h3>${empty record ? '新增' : '修改'}机构属性</h3>
	<p id="msg"></p>
	<form action="attrsave" onsubmit="return postForm(this, null, function() { location = 'main' })">
		<input type="hidden" name="id" value="${record.id}">
		<input type="hidden" name="org" value="${empty record ? param.org : record.org}">
		<p>属性名：<input name="name" value="${record.name}" required></p>
		<p>属性值：<input name="value" value="${record.value}"></p>
		<p>有效：<select name="valid"><c:forEach items="${ty_sf}" var="o">
			<option value="${o.code}" ${o.code == (empty record.valid or record.valid ? '1' : '0') ? 'selected' : ''}>${o.text}</option></c:forEach></select></p>
		<p><input type="submit" value="保存"> <a href="main">返回</a></p>
	</form>
</body>
</html>
