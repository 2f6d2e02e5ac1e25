<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>全文检索</title>
</head>
<body>
	<p>${menuPath}</p>
	<form action="${ctx}/qwjs/main" method="post">
		<input type="hidden" name="menuId" value="${menuId}">
		关键字：<input name="name" value="${name}"><input type="submit" value="检索">
	</form>
</body>
</html>
