<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>菜单管理</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<h3>菜单管理</h3>
	<p>上级菜单：<span id="path"></span> <a href="#" onclick="return up()">返回上级</a>
		<a href="#" onclick="location = 'add?pid=' + cur().id; return false">新增下级菜单</a>
		<a href="#" onclick="location = 'addBtn?mid=' + cur().id; return false">新增按钮</a></p>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>名称</th><th>编码</th><th>地址</th><th>叶子</th><th>排序</th><th>有效</th><th>操作</th></tr></thead>
			<tbody id="rows"></tbody>
		</table>
		<input type="button" value="删除所选" onclick="postForm(this.form, 'delete', load)">
	</form>
	<h4>本菜单的按钮</h4>
	<table border="1">
		<thead><tr><th>名称</th><th>编码</th><th>排序</th><th>有效</th><th>操作</th></tr></thead>
		<tbody id="btns"></tbody>
	</table>
	<script>
	var stack = [{ id: '00', text: '无' }];
	function cur() { return stack[stack.length - 1]; }
	function yn(b) { return b == '1' ? '是' : '否'; }
	function load() {
		document.getElementById('path').textContent = stack.map(function(o) { return o.text; }).join(' > ');
		getJson('list?rows=100&sort=sortno&pid=' + cur().id, function(p) {
			fillRows(document.getElementById('rows'), p.content, function(m) {
				return ['<input type="checkbox" name="ids" value="' + esc(m.id) + '">',
					'<a href="#" onclick="return down(\'' + esc(m.id) + '\', this.textContent)">' + esc(m.name) + '</a>',
					esc(m.code), esc(m.url), yn(m.leaf), m.sortno, yn(m.valid), '<a href="edit?id=' + esc(m.id) + '">编辑</a>'];
			});
		});
		getJson('listBtn?rows=100&sort=sortno&mid=' + cur().id, function(p) {
			fillRows(document.getElementById('btns'), p.content, function(f) {
				return [esc(f.name), esc(f.code), f.sortno, yn(f.valid), '<a href="editBtn?id=' + esc(f.id) + '">编辑</a>'];
			});
		});
	}
	function down(id, text) { stack.push({ id: id, text: text }); load(); return false; }
	function up() { if (stack.length > 1) { stack.pop(); load(); } return false; }
	load();
	</script>
</body>
</html>
