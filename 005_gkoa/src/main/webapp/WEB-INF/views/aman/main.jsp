<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>跳转规则</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>跳转规则</h3>
	<div id="msg"></div>
	<table border="1">
		<thead><tr><th>KEY</th><th>名称</th><th>版本</th><th>环节</th></tr></thead>
		<tbody id="list"></tbody>
	</table>
	<form id="f" onsubmit="return rule('save')">
		<p>流程KEY：<input name="wfid"> 当前环节KEY：<input name="nid">
			方向：<select name="dir"><option value="down">跳转</option><option value="up">回退</option></select></p>
		<p>可到达环节KEY（逗号分隔）：<input name="ids"></p>
		<input type="submit" value="保存">
		<button type="button" onclick="rule('list')">流程环节</button>
		<button type="button" onclick="rule('listd')">可跳转环节</button>
		<button type="button" onclick="rule('listu')">可退回环节</button>
		<button type="button" onclick="rule('reload')">已存规则</button>
	</form>
	<script>
	var ctx = '${ctx}';
	loadList(ctx + '/aman/listl?rows=100', document.getElementById('list'), function(p) {
		return '<td>' + p.key + '</td><td>' + p.processName + '</td><td>' + p.version + '</td><td><a href="' + ctx + '/amanManage/checkNode?wfid=' + p.key + '">环节</a></td>';
	});
	function rule(job) {
		return postForm(document.getElementById('f'), ctx + '/aman/' + job, function(res) {
			if (res.attrs && res.attrs.ids) { document.getElementById('msg').textContent += ' ' + JSON.stringify(res.attrs.ids); }
		});
	}
	</script>
</body>
</html>
