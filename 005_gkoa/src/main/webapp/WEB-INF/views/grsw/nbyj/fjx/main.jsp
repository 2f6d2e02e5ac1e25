<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>发件箱</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	主题 <input name="title" value="<c:out value='${title}'/>">
	发送日期 <input type="date" name="start" value="${start}"> 至 <input type="date" name="stop" value="${stop}">
	<button>查询</button>
</form>
<p id="msg"></p>
<form id="list" onsubmit="return false">
<table border="1">
	<tr><th></th><th>主题</th><th>收件人</th><th>时间</th></tr>
	<c:forEach items="${list}" var="m">
	<tr><td><input type="checkbox" name="ids" value="${m.id}"></td>
		<td><a href="${ctx}/fjx/detail?id=${m.id}"><c:out value="${m.title}"/></a></td>
		<td>${m.receiveUserName}</td><td><fmt:formatDate value="${m.sendDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/fjx/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../../pager.jspf"%>
</body>
</html>
