<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>待办公告</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	标题 <input name="title" value="<c:out value='${title}'/>">
	发布日期 <input type="date" name="sendtimeStart" value="${sendtimeStart}">至<input type="date" name="sendtimeEnd" value="${sendtimeEnd}">
	<button>查询</button> <a href="${ctx}/dbgg/add?backurl=/dbgg/main">拟稿</a> <a href="${ctx}/dbgg/showmain">全部公告</a>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>标题</th><th>拟稿人</th><th>拟稿日期</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
		<td><a href="${ctx}/dbgg/view?id=${o.id}&backurl=/dbgg/main"><c:out value="${o.title}"/></a></td><td><c:out value="${o.senduser}"/></td>
		<td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd"/></td><td>${o.status}</td>
		<td><c:if test="${o.isDone == '1'}"><a href="${ctx}/dbgg/view?id=${o.id}&rflag=0&backurl=/dbgg/main">办理</a></c:if>
			<c:if test="${o.isDone == '1' && o.status == '拟稿'}"><a href="${ctx}/dbgg/edit?id=${o.id}&rflag=0&backurl=/dbgg/main">修改</a></c:if></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/dbgg/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../../pager.jspf"%>
</body>
</html>
