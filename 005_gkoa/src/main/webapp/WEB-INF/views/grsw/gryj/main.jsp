<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>个人意见</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	名称 <input name="yjname" value="<c:out value='${name}'/>"> <button>查询</button>
	<a href="${ctx}/gryj/add">新增</a>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>名称</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td><td><c:out value="${o.name}"/></td>
		<td><a href="${ctx}/gryj/edit?id=${o.id}">修改</a></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/gryj/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../pager.jspf"%>
</body>
</html>
