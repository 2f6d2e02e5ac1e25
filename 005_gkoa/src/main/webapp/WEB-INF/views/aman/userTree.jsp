<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择人员</title>
</head>
<body>
	<h3>选择人员</h3>
	<div id="msg"></div>
	<input type="hidden" id="checked" value="<c:out value='${not empty users ? users : param.users}'/>">
	<div id="tree"></div>
	<button type="button" onclick="ok()">确定</button>
	<script>
	/* 逐级取机构及其有效人员，已选人员由处理方法标为checked */
	function load(id, parent) {
		var url = '${ctx}/workflow/showUserTree?flag=1&users=' + encodeURIComponent(document.getElementById('checked').value) + (id ? '&id=' + id : '');
		fetch(url, { credentials: 'same-origin', headers: { Accept: 'application/json' } }).then(function(r) { return r.json(); }).then(function(orgs) {
			var ul = document.createElement('ul');
			orgs.forEach(function(o) {
				var li = document.createElement('li');
				li.appendChild(document.createTextNode(o.text));
				(o.children || []).forEach(function(u) {
					var l = document.createElement('label');
					l.innerHTML = ' <input type="checkbox" name="users"' + (u.checked ? ' checked' : '') + '>';
					l.firstElementChild.value = u.id;
					l.appendChild(document.createTextNode(u.text));
					li.appendChild(l);
				});
				ul.appendChild(li);
				load(o.id, li);
			});
			parent.appendChild(ul);
		});
	}
	load(null, document.getElementById('tree'));
	function ok() {
		var items = [];
		document.querySelectorAll('input[name=users]:checked').forEach(function(c) { items.push({ id: c.value, text: c.parentNode.textContent.trim() }); });
		if (window.opener && window.opener.setPicked) { window.opener.setPicked('users', items); window.close(); }
		else { document.getElementById('msg').textContent = items.map(function(s) { return s.text; }).join(','); }
	}
	</script>
</body>
</html>
