<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择角色</title>
</head>
<body>
	<h3>选择角色</h3>
	<div id="msg"></div>
	<input type="hidden" id="checked" value="<c:out value='${not empty roles ? roles : param.roles}'/>">
	<div id="list"></div>
	<button type="button" onclick="ok()">确定</button>
	<script>
	/* 全部角色，已选角色由处理方法标为checked */
	var url = '${ctx}/role/tree?roles=' + encodeURIComponent(document.getElementById('checked').value);
	fetch(url, { credentials: 'same-origin', headers: { Accept: 'application/json' } }).then(function(r) { return r.json(); }).then(function(roles) {
		roles.forEach(function(r) {
			var p = document.createElement('p');
			p.innerHTML = '<label><input type="checkbox" name="roles"' + (r.checked ? ' checked' : '') + '></label>';
			p.querySelector('input').value = r.id;
			p.querySelector('label').appendChild(document.createTextNode(r.text));
			document.getElementById('list').appendChild(p);
		});
	});
	function ok() {
		var items = [];
		document.querySelectorAll('input[name=roles]:checked').forEach(function(c) { items.push({ id: c.value, text: c.parentNode.textContent }); });
		if (window.opener && window.opener.setPicked) { window.opener.setPicked('roles', items); window.close(); }
		else { document.getElementById('msg').textContent = items.map(function(s) { return s.text; }).join(','); }
	}
	</script>
</body>
</html>
