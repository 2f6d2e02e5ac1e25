<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>个人通讯录</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<p>${menuPath}</p>
	<form action="main"><input type="hidden" name="menuId" value="${menuId}">
		姓名：<input name="lxrname" value="${lxrname}">
		分组：<select name="zmids"><option value="">全部</option><c:forEach items="${zmlist}" var="z">
			<option value="${z.id}" ${z.id == zmid ? 'selected' : ''}>${z.name}</option></c:forEach></select>
		<input type="submit" value="查询"> <a href="add">新增联系人</a></form>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>姓名</th><th>单位</th><th>电话</th><th>手机</th><th>邮箱</th><th>操作</th></tr></thead>
			<c:forEach items="${txlList}" var="t">
				<tr><td><input type="checkbox" name="ids" value="${t.id}"></td><td>${t.name}</td><td>${t.orgname}</td><td>${t.tel}</td>
					<td>${t.mobile}</td><td>${t.email}</td><td><a href="edit?id=${t.id}">编辑</a></td></tr>
			</c:forEach>
		</table>
		第${page}/${totalPages}页，共${total}条
		<c:if test="${page > 1}"><a href="main?menuId=${menuId}&lxrname=${lxrname}&zmids=${zmid}&page=${page - 1}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="main?menuId=${menuId}&lxrname=${lxrname}&zmids=${zmid}&page=${page + 1}">下一页</a></c:if>
		<input type="button" value="删除所选" onclick="postForm(this.form, 'delete', function() { location.reload() })">
	</form>
</body>
</html>
