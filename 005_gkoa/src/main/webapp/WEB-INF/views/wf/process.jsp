<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程定义</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>流程定义</h3>
	<div id="msg"></div>
	<form id="act"></form>
	<form id="lf" onsubmit="return postForm(this, ctx + '/wf/process/delete', reload)">
		<table border="1">
			<thead><tr><th>选择</th><th>KEY</th><th>名称</th><th>版本</th><th>部署ID</th><th>部署时间</th><th>挂起</th><th>操作</th></tr></thead>
			<tbody id="list"></tbody>
		</table>
		<input type="submit" value="删除所选部署">
	</form>
	<h4>流程跟踪</h4>
	<form onsubmit="return trace(this.processInstanceId.value)">
		流程实例ID：<input name="processInstanceId"> <input type="submit" value="跟踪">
	</form>
	<table border="1">
		<thead><tr><th>活动ID</th><th>名称</th><th>类型</th><th>位置</th><th>当前</th></tr></thead>
		<tbody id="trace"></tbody>
	</table>
	<img id="img" alt="">
	<script>
	var ctx = '${ctx}';
	function reload() {
		loadList(ctx + '/wf/process/list?rows=100', document.getElementById('list'), function(p) {
			var id = encodeURIComponent(p.processDefinitionId), res = ctx + '/wf/process/readResource?processDefinitionId=' + id + '&resourceType=';
			return '<td><input type="checkbox" name="ids" value="' + p.deploymentId + '"></td><td>' + p.key + '</td><td>' + p.processName
				+ '</td><td>' + p.version + '</td><td>' + p.deploymentId + '</td><td>' + p.deploymentTime + '</td><td>' + (p.suspended ? '是' : '否')
				+ '</td><td><a target="_blank" href="' + res + 'image">图片</a> <a target="_blank" href="' + res + 'xml">XML</a> '
				+ '<a href="#" onclick="return act(\'/wf/process/updateState?state=' + (p.suspended ? 'active' : 'suspend') + '&processDefinitionId=' + id + '\')">'
				+ (p.suspended ? '激活' : '挂起') + '</a></td>';
		});
	}
	function act(url) {
		return postForm(document.getElementById('act'), ctx + url, reload);
	}
	function trace(id) {
		loadList(ctx + '/wf/process/trace?processInstanceId=' + encodeURIComponent(id), document.getElementById('trace'), function(a) {
			return '<td>' + a.id + '</td><td>' + a.name + '</td><td>' + a.type + '</td><td>' + a.x + ',' + a.y + ' ' + a.width + 'x' + a.height
				+ '</td><td>' + (a.currentActiviti ? '是' : '') + '</td>';
		});
		document.getElementById('img').src = ctx + '/wf/process/trace/auto?processInstanceId=' + encodeURIComponent(id);
		return false;
	}
	reload();
	</script>
</body>
</html>
