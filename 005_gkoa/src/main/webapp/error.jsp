<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%-- CAS登录失败页（DalvatiaCasFilter的failureUrl）：票据无效、已用过或用户不在本系统 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录失败</title>
</head>
<body>
	<h3>统一身份认证登录失败</h3>
	<p><a href="${pageContext.request.contextPath}/sso">重新登录</a>　<a href="${pageContext.request.contextPath}/login.jsp">用户名密码登录</a></p>
</body>
</html>
