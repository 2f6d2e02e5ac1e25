<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>任务监控</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>任务监控</h3>
	<div id="msg"></div>
	<form id="act"></form>
	<form id="tf" onsubmit="return postForm(this, ctx + '/wf/task/transfer', reload)">
		<table border="1">
			<thead><tr><th>选择</th><th>任务ID</th><th>流程</th><th>环节</th><th>标题</th><th>业务主键</th><th>办理人</th><th>操作</th></tr></thead>
			<tbody id="list"></tbody>
		</table>
		转给用户（用户名）：<input name="uname"> <input type="submit" value="转办所选任务">
	</form>
	<h4>跳转</h4>
	<form id="jf" onsubmit="return postForm(this, ctx + '/wf/task/jump', reload)">
		任务ID：<input name="taskId" id="taskId" readonly> 目标环节：<select name="activityId" id="steps"></select>
		<input type="submit" value="跳转">
	</form>
	<script>
	var ctx = '${ctx}';
	function reload() {
		loadList(ctx + '/wf/task/list?rows=100', document.getElementById('list'), function(w) {
			return '<td><input type="checkbox" name="ids" value="' + w.taskId + '"></td><td>' + w.taskId + '</td><td>' + w.processName + '</td><td>'
				+ w.stepName + '</td><td>' + w.bizName + '</td><td>' + w.bizKey + '</td><td>' + (w.assigneeName || w.assignee || '') + '</td><td>'
				+ '<a href="#" onclick="return steps(\'' + w.taskId + '\')">跳转</a> '
				+ '<a href="#" onclick="return confirm(\'终止该流程？\') && act(\'/wf/task/endProcess?taskId=' + w.taskId + '\')">终止</a></td>';
		});
	}
	function act(url) {
		return postForm(document.getElementById('act'), ctx + url, reload);
	}
	function steps(taskId) {
		document.getElementById('taskId').value = taskId;
		return postForm(document.getElementById('act'), ctx + '/wf/task/queryActivityIds?taskId=' + taskId, function(res) {
			var sel = document.getElementById('steps');
			sel.innerHTML = '';
			res.attrs.steps.forEach(function(s) {
				var i = s.lastIndexOf(':');
				sel.add(new Option(s.substring(0, i), s.substring(i + 1)));
			});
		});
	}
	reload();
	</script>
</body>
</html>
