<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>修改个人信息</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/grxx/saveGrxx', function() { location.href = '${ctx}/grxx/main'; })">
	<input type="hidden" name="id" value="${grxxEntity.id}"> <input type="hidden" name="userid" value="${grxxEntity.userid}">
	<p>用户名：${user.uname}</p>
	<p>姓名：<input name="name" value="<c:out value='${empty grxxEntity.name ? user.name : grxxEntity.name}'/>"></p>
	<p>部门：<input name="department" value="<c:out value='${empty grxxEntity.department ? user.orgName : grxxEntity.department}'/>"></p>
	<button>保存</button> <a href="${ctx}/grxx/main">返回</a>
</form>
</body>
</html>
