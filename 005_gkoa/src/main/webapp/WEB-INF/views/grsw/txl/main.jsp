<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>单位通讯录</title>
</head>
<body>
	<p>${menuPath}</p>
	<form action="main"><input type="hidden" name="menuId" value="${menuId}">
		姓名：<input name="name" value="${name}">
		部门（逗号分隔）：<input name="department" value="${department}"> <a href="bm">选择部门</a>
		<input type="submit" value="查询"></form>
	<table border="1">
		<thead><tr><th>姓名</th><th>部门</th></tr></thead>
		<c:forEach items="${list}" var="p"><tr><td>${p.name}</td><td>${p.department}</td></tr></c:forEach>
	</table>
	第${page}/${totalPages}页，共${total}条
	<c:if test="${page > 1}"><a href="main?menuId=${menuId}&name=${name}&department=${department}&page=${page - 1}">上一页</a></c:if>
	<c:if test="${page < totalPages}"><a href="main?menuId=${menuId}&name=${name}&department=${department}&page=${page + 1}">下一页</a></c:if>
</body>
</html>
