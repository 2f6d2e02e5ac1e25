<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>设置权限</title>
<script src="${ctx}/static/js/app.js"></script>
<script>
var ctx = '${ctx}';
function checked(name) {
	var ids = [];
	document.querySelectorAll('input[name=' + name + ']:checked').forEach(function(e) { ids.push(e.value); });
	return ids.join(',');
}
function get(url, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('GET', ctx + url);
	xhr.onload = function() { done(JSON.parse(xhr.responseText)); };
	xhr.send();
}
function orgs(nodes, box) {
	nodes.forEach(function(n) {
		var l = document.createElement('label');
		l.innerHTML = '<input type="checkbox" name="org" value="' + n.id + '"' + (n.checked ? ' checked' : '') + '>' + n.text + ' ';
		box.appendChild(l);
		if (n.children) orgs(n.children, box);
	});
}
function users(v, d) {
	var html = '';
	v.forEach(function(u) {
		var down = d.some(function(x) { return x.id == u.id; });
		html += '<div>' + u.name + ' <label><input type="checkbox" name="v" value="' + u.id + '" checked>查看</label>'
			+ ' <label><input type="checkbox" name="d" value="' + u.id + '"' + (down ? ' checked' : '') + '>下载</label></div>';
	});
	document.getElementById('users').innerHTML = html;
}
function fetchUsers(form) {
	form.bmqx.value = checked('org');
	var q = { bmqx: form.bmqx.value, ckrr: form.ckrr.value, pcrr: form.pcrr.value, dString: checked('d') }, url = '/wdgl/getUser?';
	for (var k in q) { if (q[k]) url += k + '=' + q[k] + '&'; }
	get(url, function(r) { users(r.attrs.vlist, r.attrs.dlist); });
}
function save(form) {
	form.bmqx.value = checked('org');
	form.vString.value = checked('v');
	form.dString.value = checked('d');
	return postForm(form, ctx + '/wdgl/setDirRole');
}
</script>
</head>
<body>
	<h3>设置${sign == 'dir' ? '文件夹' : '文件'}权限</h3>
	<p id="msg"></p>
	<form onsubmit="return save(this)">
		<input type="hidden" name="sign" value="${sign}"><input type="hidden" name="id" value="${id}">
		<input type="hidden" name="bmqx" value="${bm}"><input type="hidden" name="vString"><input type="hidden" name="dString">
		<p>部门：<span id="orgs"></span></p>
		<p>查看人员（用户id，逗号分隔）：<input name="ckrr" value="${ck}"></p>
		<p>排除人员（用户id，逗号分隔）：<input name="pcrr" value="${pc}"></p>
		<p><input type="button" value="取人员" onclick="fetchUsers(this.form)"></p>
		<div id="users">
			<c:forEach var="u" items="${vlist}">
			<c:set var="down" value="false"/>
			<c:forEach var="x" items="${dlist}"><c:if test="${x.id == u.id}"><c:set var="down" value="true"/></c:if></c:forEach>
			<div>${u.name} <label><input type="checkbox" name="v" value="${u.id}" checked>查看</label>
				<label><input type="checkbox" name="d" value="${u.id}" ${down ? 'checked' : ''}>下载</label></div>
			</c:forEach>
		</div>
		<p><input type="submit" value="保存权限"> <a href="javascript:history.back()">返回</a></p>
	</form>
	<script>get('/wdgl/showOrgTree?bm=${bm}', function(r) { orgs(r, document.getElementById('orgs')); });</script>
</body>
</html>
