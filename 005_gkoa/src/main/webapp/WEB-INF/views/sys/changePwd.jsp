<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>修改密码</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<h3>修改密码</h3>
<p id="msg"></p>
<form onsubmit="if (this.newPassword.value != this.again.value) { msg.textContent = '两次输入的新密码不一致'; return false; }
		return postForm(this, '${ctx}/user/changePwd', function() { msg.textContent = '密码已修改'; })">
	<p>旧密码：<input type="password" name="oldPassword"></p>
	<p>新密码：<input type="password" name="newPassword"></p>
	<p>再输一次：<input type="password" id="again"></p>
	<button>确定</button>
</form>
</body>
</html>
