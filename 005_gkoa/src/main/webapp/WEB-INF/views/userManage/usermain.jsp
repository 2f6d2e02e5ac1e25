<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户管理</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<h3>用户管理</h3>
	<form action="main">机构：<select name="orgid" id="orgid"><option value="">请选择</option></select>
		<input type="submit" value="查询"> <c:if test="${not empty orgid}"><a href="add?orgid=${orgid}">新增用户</a></c:if></form>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>姓名</th><th>登录名</th><th>机构</th><th>角色</th><th>排序</th><th>有效</th><th>操作</th></tr></thead>
			<c:forEach items="${list}" var="u">
				<tr><td><input type="checkbox" name="ids" value="${u.id}"></td><td>${u.name}</td><td>${u.uname}</td><td>${u.orgName}</td>
					<td>${u.rolename}</td><td>${u.sortno}</td><td>${u.valid ? '是' : '否'}</td>
					<td><a href="edit?id=${u.id}">编辑</a> <a href="roleManager?id=${u.id}">角色</a> <a href="auth/${u.id}">授权</a>
						<a href="#" onclick="return postForm(document.createElement('form'), 'resetPwd?id=${u.id}')">重置密码</a></td></tr>
			</c:forEach>
		</table>
		<c:if test="${not empty orgid}">第${page}/${totalPages}页，共${total}条
			<c:if test="${page > 1}"><a href="main?orgid=${orgid}&page=${page - 1}">上一页</a></c:if>
			<c:if test="${page < totalPages}"><a href="main?orgid=${orgid}&page=${page + 1}">下一页</a></c:if></c:if>
		<input type="button" value="删除所选" onclick="postForm(this.form, 'delete', function() { location.reload() })">
	</form>
	<h4>修改本人密码</h4>
	<form action="changePwd" onsubmit="return postForm(this)">
		旧密码：<input type="password" name="oldPassword" required> 新密码：<input type="password" name="newPassword" required>
		<input type="submit" value="修改">
	</form>
	<script>orgOptions(document.getElementById('orgid'), '${ctx}/org/tree?id=00', '${orgid}');</script>
</body>
</html>
