<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>资产申购</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	申请部门 <input name="sqbm" value="<c:out value='${sqbm}'/>"> 经办人 <input name="jbr" value="<c:out value='${jbr}'/>">
	购置原因 <input name="gzreason" value="<c:out value='${gzreason}'/>">
	申请日期 <input type="date" name="addTimeStart" value="${addTimeStart}">至<input type="date" name="addTimeEnd" value="${addTimeEnd}">
	<select name="ctl"><option value="">全部</option><option value="1" ${ctl == '1' ? 'selected' : ''}>待办</option><option value="2" ${ctl == '2' ? 'selected' : ''}>已办</option></select>
	<button>查询</button> <a href="${ctx}/zcsg/add?method=add">新增</a>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>购置原因</th><th>申请部门</th><th>经办人</th><th>预算总额</th><th>申请日期</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
		<td><a href="${ctx}/zcsg/edit?id=${o.id}&method=view"><c:out value="${o.gzreason}"/></a></td><td><c:out value="${o.sqbmname}"/></td>
		<td><c:out value="${o.jbr}"/></td><td><c:out value="${o.ysze}"/></td><td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd"/></td><td>${o.status}</td>
		<td><c:if test="${o.isDone == '1'}"><a href="${ctx}/zcsg/edit?id=${o.id}&method=workflow&rflag=0">办理</a></c:if>
			<c:if test="${o.isDone == '1' && o.status == '填写购置申请单'}"><a href="${ctx}/zcsg/edit?id=${o.id}&method=edit">修改</a></c:if></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/zcsg/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../../grsw/pager.jspf"%>
</body>
</html>
