<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户维护</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<h3>用户维护</h3>
	<form id="q" onsubmit="load(); return false">
		机构：<select name="orgid" id="orgid" required></select>
		姓名/登录名：<input name="username" value="${param.username}">
		有效：<select name="valid"><option value="">全部</option><c:forEach items="${ty_sf}" var="o"><option value="${o.code}">${o.text}</option></c:forEach></select>
		<input type="submit" value="查询"> <a href="#" onclick="location = 'add?orgid=' + document.getElementById('orgid').value; return false">新增用户</a>
	</form>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>姓名</th><th>登录名</th><th>机构</th><th>有效</th><th>操作</th></tr></thead>
			<tbody id="rows"></tbody>
		</table>
		<input type="button" value="删除所选" onclick="postForm(this.form, 'delete', load)">
	</form>
	<h4>修改本人密码</h4>
	<form action="changePwd" onsubmit="return postForm(this)">
		旧密码：<input type="password" name="oldPassword" required> 新密码：<input type="password" name="newPassword" required>
		<input type="submit" value="修改">
	</form>
	<script>
	function load() {
		var f = document.getElementById('q');
		getJson('list?rows=100&orgid=' + f.elements.orgid.value + '&username=' + encodeURIComponent(f.elements.username.value) + '&valid=' + f.elements.valid.value, function(p) {
			fillRows(document.getElementById('rows'), p.content, function(u) {
				return ['<input type="checkbox" name="ids" value="' + esc(u.id) + '">', esc(u.name), esc(u.uname), esc(u.orgName),
					u.valid == '1' ? '是' : '否', '<a href="edit?id=' + esc(u.id) + '">编辑</a> <a href="roleManager?id=' + esc(u.id) + '">角色</a>'];
			});
		});
	}
	orgOptions(document.getElementById('orgid'), '${ctx}/org/tree?id=00', '${param.orgid}', function() { if ('${param.orgid}') load(); });
	</script>
</body>
</html>
