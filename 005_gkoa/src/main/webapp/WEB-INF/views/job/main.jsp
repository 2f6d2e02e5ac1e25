<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>定时任务</title>
<script src="${pageContext.request.contextPath}/static/js/app.js"></script>
</head>
<body>
	<p><a href="add">新增</a></p>
	<p id="msg"></p>
	<form id="f">
		<input type="hidden" name="id">
		<table border="1">
			<thead><tr><th></th><th>描述</th><th>类</th><th>cron表达式</th><th>循环</th><th>间隔（秒）</th><th>参数</th><th>最近开始</th><th>最近结束</th><th>调度</th></tr></thead>
			<tbody id="rows"></tbody>
		</table>
		<button type="button" onclick="postForm(this.form, 'delete', list)">删除所选记录</button>
	</form>
	<script>
	var sf = {<c:forEach items="${ty_sf}" var="c" varStatus="s">'${c.code}': '${c.text}'<c:if test="${!s.last}">, </c:if></c:forEach>};
	var ops = { addJob: '排入', pauseJob: '暂停', resumeJob: '恢复', updateJob: '重排', deleteJob: '移出' };
	function text(v) { return v == null ? '' : String(v); }
	function run(op, id) { var f = document.getElementById('f'); f.elements["id"].value = id; postForm(f, op, list); }
	function list() {
		var xhr = new XMLHttpRequest();
		xhr.open('GET', 'list?page=1&rows=100');
		xhr.setRequestHeader('Accept', 'application/json');
		xhr.onload = function() {
			var tb = document.getElementById('rows');
			tb.innerHTML = '';
			JSON.parse(xhr.responseText).content.forEach(function(j) {
				var tr = tb.insertRow();
				var box = document.createElement('input');
				box.type = 'checkbox'; box.name = 'ids'; box.value = j.id;
				tr.insertCell().appendChild(box);
				var a = document.createElement('a');
				a.href = 'edit?id=' + encodeURIComponent(j.id); a.textContent = text(j.disp) || j.id;
				tr.insertCell().appendChild(a);
				[j.clazz, j.cronExpression, sf[j.circle] || j.circle, j.interval, j.param, j.startTime, j.endTime]
					.forEach(function(v) { tr.insertCell().textContent = text(v); });
				var td = tr.insertCell();
				Object.keys(ops).forEach(function(op) {
					var b = document.createElement('button');
					b.type = 'button'; b.textContent = ops[op];
					b.onclick = function() { run(op, j.id); };
					td.appendChild(b);
				});
			});
		};
		xhr.send();
	}
	list();
	</script>
</body>
</html>
