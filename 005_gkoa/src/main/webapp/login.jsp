<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
</head>
<body>
	<h2>办公系统登录</h2>
	<c:if test="${not empty shiroLoginFailure}">
		<p id="error" style="color: red">用户名、密码或验证码错误，请重新输入！</p>
	</c:if>
	<form method="post" action="${pageContext.request.contextPath}/login.jsp">
		<p>用户名：<input type="text" name="username" value="${param.username}"></p>
		<p>密　码：<input type="password" name="password"></p>
		<p>验证码：<input type="text" name="captcha" size="6">
			<img src="${pageContext.request.contextPath}/captcha" alt="验证码" onclick="this.src='${pageContext.request.contextPath}/captcha?'+new Date().getTime()"></p>
		<p><input type="submit" value="登录"></p>
	</form>
	<p><a href="${pageContext.request.contextPath}/sso">统一身份认证（CAS）登录</a></p>
</body>
</html>
