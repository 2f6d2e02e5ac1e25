<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据权限</title>
<script src="${ctx}/static/js/app.js"></script>
<script src="${ctx}/static/js/admin.js"></script>
</head>
<body>
	<h3>数据权限</h3>
	<p><a href="add">新增</a></p>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>业务主键</th><th>数据类型</th><th>操作类型</th><th>用户</th><th>角色编码</th><th>环节</th><th>操作</th></tr></thead>
			<tbody id="rows"></tbody>
		</table>
		<input type="button" value="删除所选" onclick="postForm(this.form, 'delete', load)">
	</form>
	<script>
	function load() {
		getJson('list?rows=100', function(p) {
			fillRows(document.getElementById('rows'), p.content, function(d) {
				return ['<input type="checkbox" name="ids" value="' + esc(d.id) + '">', esc(d.busskey), esc(d.dataType), esc(d.oper),
					esc(d.userName), esc(d.roleCode), esc(d.text1), '<a href="edit?id=' + esc(d.id) + '">编辑</a>'];
			});
		});
	}
	load();
	</script>
</body>
</html>
