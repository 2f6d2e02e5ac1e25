<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据权限</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>${empty record ? '新增' : '修改'}数据权限</h3>
	<p id="msg"></p>
	<form action="save" onsubmit="return postForm(this, null, function() { location = 'main' })">
		<input type="hidden" name="id" value="${record.id}">
		<p>业务主键：<input name="busskey" value="${record.busskey}" required></p>
		<p>数据类型：<input name="dataType" value="${record.dataType}" required></p>
		<p>操作类型（1待办，2已办）：<input name="oper" value="${record.oper}"></p>
		<p>用户ID：<input name="userId" value="${record.userId}"></p>
		<p>角色编码：<input name="roleCode" value="${record.roleCode}"></p>
		<p>文本1（环节）：<input name="text1" value="${record.text1}"> 文本2：<input name="text2" value="${record.text2}"></p>
		<p>文本3：<input name="text3" value="${record.text3}"> 文本4：<input name="text4" value="${record.text4}">
			文本5：<input name="text5" value="${record.text5}"></p>
		<p><input type="submit" value="保存"> <a href="main">返回</a></p>
	</form>
</body>
</html>
