<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>因公出国</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	出发日期 <input type="date" name="addTimeStart" value="${ygcgvo.addTimeStart}">至<input type="date" name="addTimeEnd" value="${ygcgvo.addTimeEnd}">
	<button>查询</button> <a href="${ctx}/ygcg/add">登记</a>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>申请人</th><th>部门</th><th>出访地点</th><th>出发日期</th><th>返回日期</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
		<td><a href="${ctx}/ygcg/view?id=${o.id}">${o.appusername}</a></td><td><c:out value="${o.bm}"/></td><td><c:out value="${o.location}"/></td>
		<td><fmt:formatDate value="${o.begintime}" pattern="yyyy-MM-dd"/></td><td><fmt:formatDate value="${o.endtime}" pattern="yyyy-MM-dd"/></td><td>${o.status}</td>
		<td><c:if test="${o.isDone == '1'}"><a href="${ctx}/ygcg/view?id=${o.id}&rflag=0">办理</a></c:if>
			<c:if test="${o.isDone == '1' && o.status == '登记'}"><a href="${ctx}/ygcg/edit?id=${o.id}&rflag=0">修改</a></c:if></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/ygcg/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../../grsw/pager.jspf"%>
</body>
</html>
