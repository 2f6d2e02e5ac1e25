<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>年度预算</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	标题 <input name="title" value="<c:out value='${title}'/>"> 预算内容 <input name="ysnd" value="<c:out value='${ysnd}'/>">
	预算摘要 <input name="yszy" value="<c:out value='${yszy}'/>">
	发起日期 <input type="date" name="addTimeStart" value="${addTimeStart}">至<input type="date" name="addTimeEnd" value="${addTimeEnd}">
	<select name="ctl"><option value="">全部</option><option value="1" ${ctl == '1' ? 'selected' : ''}>待办</option><option value="2" ${ctl == '2' ? 'selected' : ''}>已办</option></select>
	<button>查询</button> <a href="${ctx}/ndys/add?method=add">新增</a>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>标题</th><th>预算内容</th><th>发起人</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
		<td><a href="${ctx}/ndys/edit?id=${o.id}&method=view"><c:out value="${o.title}"/></a></td><td><c:out value="${o.ysnd}"/></td>
		<td>${o.addUsername}</td><td>${o.status}</td>
		<td><c:if test="${o.isDone == '1'}"><a href="${ctx}/ndys/edit?id=${o.id}&method=workflow&rflag=0">办理</a></c:if>
			<c:if test="${o.isDone == '1' && o.status == '编制预算'}"><a href="${ctx}/ndys/edit?id=${o.id}&method=edit">修改</a></c:if></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/ndys/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../../grsw/pager.jspf"%>
</body>
</html>
