<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>待办收文</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	<%@ include file="../query.jspf"%>
	<button>查询</button> <a href="${ctx}/dbsw/add">登记</a>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>收文编号</th><th>来文文号</th><th>标题</th><th>来文单位</th><th>来文日期</th><th>当前环节</th><th></th></tr>
	<%@ include file="../rows.jspf"%>
</table>
<button onclick="postForm(this.form, '${ctx}/dbsw/delete', function() { q.submit(); })">删除（登记环节）</button>
</form>
<%@ include file="../../grsw/pager.jspf"%>
</body>
</html>
