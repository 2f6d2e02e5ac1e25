<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程实例</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>流程实例</h3>
	<div id="msg"></div>
	<form id="act"></form>
	<table border="1">
		<thead><tr><th>实例ID</th><th>流程定义</th><th>业务主键</th><th>当前环节</th><th>挂起</th><th>操作</th></tr></thead>
		<tbody id="list"></tbody>
	</table>
	<script>
	var ctx = '${ctx}';
	function reload() {
		loadList(ctx + '/wf/instance/list?rows=100', document.getElementById('list'), function(p) {
			var id = encodeURIComponent(p.processInstanceId), res = ctx + '/wf/instance/readResource?processInstanceId=' + id + '&resourceType=';
			return '<td>' + p.processInstanceId + '</td><td>' + p.processDefinitionId + '</td><td>' + p.bizKey + '</td><td>' + p.activityName
				+ '</td><td>' + (p.suspended ? '是' : '否') + '</td><td><a target="_blank" href="' + res + 'image">图片</a> <a target="_blank" href="'
				+ res + 'xml">XML</a> <a target="_blank" href="' + ctx + '/wf/process/trace/auto?processInstanceId=' + id + '">跟踪</a> '
				+ '<a href="#" onclick="return act(\'/wf/instance/updateState?state=' + (p.suspended ? 'active' : 'suspend') + '&processInstanceId=' + id + '\')">'
				+ (p.suspended ? '激活' : '挂起') + '</a></td>';
		});
	}
	function act(url) {
		return postForm(document.getElementById('act'), ctx + url, reload);
	}
	reload();
	</script>
</body>
</html>
