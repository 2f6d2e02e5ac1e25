<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择机构</title>
</head>
<body>
	<h3>选择机构</h3>
	<div id="msg"></div>
	<input type="hidden" id="checked" value="<c:out value='${not empty orgs ? orgs : param.orgs}'/>">
	<div id="tree"></div>
	<button type="button" onclick="ok()">确定</button>
	<script>
	var checked = document.getElementById('checked').value.split(',');
	function render(nodes, parent) {
		var ul = document.createElement('ul');
		nodes.forEach(function(n) {
			var li = document.createElement('li');
			li.innerHTML = '<label><input type="checkbox" name="orgs"' + (checked.indexOf(n.id) >= 0 ? ' checked' : '') + '></label>';
			li.querySelector('input').value = n.id;
			li.querySelector('label').appendChild(document.createTextNode(n.text));
			if (n.children && n.children.length) { render(n.children, li); }
			ul.appendChild(li);
		});
		parent.appendChild(ul);
	}
	fetch('${ctx}/orgManage/tree', { credentials: 'same-origin', headers: { Accept: 'application/json' } })
		.then(function(r) { return r.json(); }).then(function(nodes) { render(nodes, document.getElementById('tree')); });
	function ok() {
		var items = [];
		document.querySelectorAll('input[name=orgs]:checked').forEach(function(c) { items.push({ id: c.value, text: c.parentNode.textContent }); });
		if (window.opener && window.opener.setPicked) { window.opener.setPicked('orgs', items); window.close(); }
		else { document.getElementById('msg').textContent = items.map(function(s) { return s.text; }).join(','); }
	}
	</script>
</body>
</html>
