<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>已办公告</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	标题 <input name="title" value="<c:out value='${title}'/>">
	发布日期 <input type="date" name="sendtimeStart" value="${sendtimeStart}">至<input type="date" name="sendtimeEnd" value="${sendtimeEnd}">
	<button>查询</button>
</form>
<p id="msg"></p>
<%-- 综合科科长、副科长（roleperm为1）可置顶（勾选）和发送（选一条公告，在用户树中勾选接收人） --%>
<form id="f" onsubmit="return false">
<table border="1">
	<tr><th></th><th>标题</th><th>拟稿人</th><th>当前环节</th><th>发布日期</th><th>置顶</th><th>接收人</th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><c:if test="${roleperm == '1'}"><input type="checkbox" name="ids" value="${o.id}"> <input type="radio" name="id" value="${o.id}"></c:if></td>
		<td><a href="${ctx}/dbgg/view?id=${o.id}&backurl=/ybgg/main"><c:out value="${o.title}"/></a></td><td><c:out value="${o.senduser}"/></td><td>${o.status}</td>
		<td><fmt:formatDate value="${o.sendDate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.istop == '1' ? '是' : ''}</td><td><c:out value="${o.ggrnames}"/></td></tr>
	</c:forEach>
</table>
<input type="hidden" name="userto">
<c:if test="${roleperm == '1'}">
	<button onclick="postForm(f, '${ctx}/ybgg/top', function() { q.submit(); })">置顶</button>
	<p>接收人：</p><ul id="tree"></ul>
	<button onclick="send()">发送</button>
</c:if>
</form>
<%@ include file="../../pager.jspf"%>
<script>
function draw(nodes, ul) {
	nodes.forEach(function(n) {
		var li = document.createElement('li');
		if (n.attributes.leaf == 'true') {
			var box = document.createElement('input');
			box.type = 'checkbox';
			box.value = n.id;
			li.appendChild(box);
		}
		li.appendChild(document.createTextNode(n.text));
		if (n.children && n.children.length) {
			var sub = document.createElement('ul');
			li.appendChild(sub);
			draw(n.children, sub);
		}
		ul.appendChild(li);
	});
}
function send() {
	f.userto.value = Array.prototype.map.call(document.querySelectorAll('#tree input:checked'), function(e) { return e.value; }).join(',');
	if (!f.userto.value || !document.querySelector('input[name=id]:checked')) { document.getElementById('msg').textContent = '请选择一条公告和接收人'; return; }
	postForm(f, '${ctx}/ybgg/send', function() { q.submit(); });
}
if (document.getElementById('tree')) {
	fetch('${ctx}/fyj/showUserTree', { headers: { Accept: 'application/json' } }).then(function(r) { return r.json(); })
		.then(function(nodes) { draw(nodes, document.getElementById('tree')); });
}
</script>
</body>
</html>
