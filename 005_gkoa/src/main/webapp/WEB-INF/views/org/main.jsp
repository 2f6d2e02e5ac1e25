<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>机构管理</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<%-- /org与/orgManage共用：链接均相对于本页地址 --%>
	<h3>机构管理</h3>
	<p>上级机构：<span id="path"></span> <a href="#" onclick="return up()">返回上级</a>
		<a href="#" onclick="location='add?pid='+cur().id; return false">新增下级机构</a></p>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>名称</th><th>编码</th><th>排序</th><th>有效</th><th>操作</th></tr></thead>
			<tbody id="rows"></tbody>
		</table>
		<input type="button" value="删除所选" onclick="postForm(this.form, 'delete', function() { load() })">
	</form>
	<script>
	var stack = [{ id: '00', text: '无' }];
	function cur() { return stack[stack.length - 1]; }
	function load() {
		document.getElementById('path').textContent = stack.map(function(o) { return o.text; }).join(' > ');
		getJson('list?rows=100&pid=' + cur().id, function(p) {
			fillRows(document.getElementById('rows'), p.content, function(o) {
				return ['<input type="checkbox" name="ids" value="' + esc(o.id) + '">',
					'<a href="#" onclick="return down(\'' + esc(o.id) + '\', this.textContent)">' + esc(o.name) + '</a>',
					esc(o.code), o.sortno, o.valid == '1' ? '是' : '否',
					'<a href="edit?id=' + esc(o.id) + '">编辑</a> <a href="attr?id=' + esc(o.id) + '">属性</a> <a href="attr?id=00&org='
						+ esc(o.id) + '">新增属性</a> <a href="auth/' + esc(o.id) + '">授权</a> <a href="${ctx}/userManage/main?orgid=' + esc(o.id) + '">用户</a>'];
			});
		});
	}
	function down(id, text) { stack.push({ id: id, text: text }); load(); return false; }
	function up() { if (stack.length > 1) { stack.pop(); load(); } return false; }
	load();
	</script>
</body>
</html>
