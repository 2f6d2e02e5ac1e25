<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- 环节办理人树（机构→用户），勾选后写回打开本页的选择页（usersStr、names） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择办理人</title>
</head>
<body>
	<div id="tree"></div>
	<button onclick="ok()">确定</button>
	<script>
	var xhr = new XMLHttpRequest();
	xhr.open('GET', '${pageContext.request.contextPath}/wf/task/showUserTree?stepId=${fn:escapeXml(stepId)}&businesskey=${fn:escapeXml(businesskey)}&taskId=${fn:escapeXml(taskId)}&ids='
			+ encodeURIComponent('${fn:escapeXml(hIds)}'));
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { document.getElementById('tree').appendChild(list(JSON.parse(xhr.responseText))); };
	xhr.send();
	function list(nodes) {
		var ul = document.createElement('ul');
		(nodes || []).forEach(function(n) {
			var li = document.createElement('li');
			if (n.attributes && n.attributes.leaf == 'true') {
				var c = document.createElement('input');
				c.type = 'checkbox'; c.value = n.id; c.title = n.text; c.checked = n.checked;
				c.disabled = n.attributes.disabled == 'disabled';
				li.appendChild(c);
			}
			li.appendChild(document.createTextNode(n.text + (n.attributes && n.attributes.remind ? '（已办过）' : '')));
			if (n.children && n.children.length) { li.appendChild(list(n.children)); }
			ul.appendChild(li);
		});
		return ul;
	}
	function ok() {
		var ids = [], names = [];
		document.querySelectorAll('#tree input:checked').forEach(function(c) {
			if (ids.indexOf(c.value) < 0) { ids.push(c.value); names.push(c.title); }
		});
		var w = window.opener || window.parent;
		w.document.getElementById('usersStr').value = ids.join(',');
		w.document.getElementById('names').textContent = names.join(',');
		window.close();
	}
	</script>
</body>
</html>
