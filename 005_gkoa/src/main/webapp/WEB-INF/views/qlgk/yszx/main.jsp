<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>预算执行</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	标题 <input name="title" value="<c:out value='${yszxvo.title}'/>"> 事由 <input name="reason" value="<c:out value='${yszxvo.reason}'/>">
	登记日期 <input type="date" name="addTimeStart" value="${yszxvo.addTimeStart}">至<input type="date" name="addTimeEnd" value="${yszxvo.addTimeEnd}">
	<button>查询</button> <a href="${ctx}/yszx/add">登记</a>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>标题</th><th>事由</th><th>登记日期</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
		<td><a href="${ctx}/yszx/view?id=${o.id}"><c:out value="${o.title}"/></a></td><td><c:out value="${o.reason}"/></td>
		<td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd"/></td><td>${o.status}</td>
		<td><c:if test="${o.isDone == '1'}"><a href="${ctx}/yszx/view?id=${o.id}&rflag=0">办理</a></c:if>
			<c:if test="${o.isDone == '1' && o.status == '登记'}"><a href="${ctx}/yszx/edit?id=${o.id}&rflag=0">修改</a></c:if></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/yszx/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../../grsw/pager.jspf"%>
</body>
</html>
