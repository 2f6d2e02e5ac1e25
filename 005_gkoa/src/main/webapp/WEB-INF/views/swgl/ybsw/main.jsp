<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 查询时cx=1（保存查询条件），翻页时cx=0 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>已办收文</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="${page}"> <input type="hidden" name="cx" value="0">
	<%@ include file="../query.jspf"%>
	<button onclick="q.cx.value = 1; q.page.value = 1">查询</button>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>收文编号</th><th>来文文号</th><th>标题</th><th>来文单位</th><th>来文日期</th><th>状态</th><th></th></tr>
	<%@ include file="../rows.jspf"%>
</table>
</form>
<%@ include file="../../grsw/pager.jspf"%>
</body>
</html>
