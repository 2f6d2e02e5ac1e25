<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户角色</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<%-- /user与/userManage共用：处理方法的地址相对于本页；addRoles整体替换角色，故连同已有角色一起提交 --%>
	<h3>用户角色：<span id="uname"></span></h3>
	<p id="msg"></p>
	<form>
		<input type="hidden" name="uid">
		<h4>已有角色</h4><table border="1"><tbody id="has"></tbody></table>
		<input type="button" value="移除所选" onclick="postForm(this.form, 'deleteRoles', load)">
	</form>
	<form>
		<input type="hidden" name="uid"><span id="keep"></span>
		<h4>可添加角色</h4><table border="1"><tbody id="can"></tbody></table>
		<input type="button" value="添加所选" onclick="postForm(this.form, 'addRoles', load)">
	</form>
	<p><a href="main" id="back">返回</a></p>
	<script>
	var user = ${data};
	document.getElementById('uname').textContent = user.name;
	document.getElementById('back').href = 'main?orgid=' + user.org;
	document.querySelectorAll('input[name=uid]').forEach(function(i) { i.value = user.id; });
	function row(r) { return ['<input type="checkbox" name="rids" value="' + esc(r.id) + '">', esc(r.name)]; }
	function load() {
		getJson('listUserRoles?rows=100&userid=' + user.id, function(p) {
			fillRows(document.getElementById('has'), p.content, row);
			document.getElementById('keep').innerHTML = p.content.map(function(r) {
				return '<input type="hidden" name="rids" value="' + esc(r.id) + '">'; }).join('');
		});
		getJson('listRoles?oid=00&uid=' + user.id, function(list) { fillRows(document.getElementById('can'), list, row); });
	}
	load();
	</script>
</body>
</html>
