<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.dalvatia.sec.utils.SecUtils"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>办公系统</title>
<style>
#menu { float: left; width: 220px; }
#menu ul { padding-left: 14px; }
#content { margin-left: 230px; }
#content iframe { width: 100%; height: 90vh; border: 0; }
</style>
</head>
<body>
	<div>
		当前用户：<span id="user"><%=SecUtils.getCurrUser().getName()%></span>
		<a href="${pageContext.request.contextPath}/logout">退出</a>
	</div>
	<div id="menu"></div>
	<div id="content"><iframe name="main"></iframe></div>
	<script>
	var ctx = '${pageContext.request.contextPath}';
	function load(url, ul) {
		var xhr = new XMLHttpRequest();
		xhr.open('GET', ctx + url);
		xhr.setRequestHeader('Accept', 'application/json');
		xhr.onload = function() {
			JSON.parse(xhr.responseText).forEach(function(node) {
				var li = document.createElement('li');
				var url = node.attributes ? node.attributes.url : null;
				if (node.attributes && node.attributes.leaf == 'true' && url) {
					var a = document.createElement('a');
					a.href = (node.attributes.outLink == 'true' ? '' : ctx) + url + (url.indexOf('?') < 0 ? '?' : '&') + 'menuId=' + node.id;
					a.target = 'main';
					a.textContent = node.text;
					li.appendChild(a);
				} else {
					li.appendChild(document.createTextNode(node.text));
					var sub = document.createElement('ul');
					li.appendChild(sub);
					load('/menu/authTree?id=' + node.id, sub);
				}
				ul.appendChild(li);
			});
		};
		xhr.send();
	}
	var root = document.createElement('ul');
	document.getElementById('menu').appendChild(root);
	load("/menu/accordions", root);
	</script>
</body>
</html>
