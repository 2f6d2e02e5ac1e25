<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 全部发文：按当前环节（环节key或“完成”）、是否归档查询；勾选后分发给选定的人，或批量归档到档案系统 --%>
<form id="q" method="get">
<%@ include file="../query.jspf"%>
	当前环节 <select name="dqhj"><option value="">全部</option>
	<c:forEach items="ng:拟稿,bmhg:部门核稿,hq:会签,zhkhg:综合科核稿,fgldsh:分管领导审核,fgldqf:分管领导签发,zyldqf:主要领导签发,qf:签发,bh:编号,pb:排版,qghd:清稿校对,yz:印制,dzgz:监印,gd:归档,完成:完成" var="s">
		<c:set var="k" value="${fn:substringBefore(s, ':')}"/><option value="${k}" ${k == dqhj ? 'selected' : ''}>${fn:substringAfter(s, ':')}</option>
	</c:forEach></select>
	已归档 <select name="isgd"><option value="">全部</option><option value="1" ${isgd == '1' ? 'selected' : ''}>是</option>
		<option value="0" ${isgd == '0' ? 'selected' : ''}>否</option></select>
	<button>查询</button>
</form>
<form id="f" onsubmit="return false">
<table border="1">
	<tr><th></th><th>文号</th><th>标题</th><th>拟稿日期</th><th>当前环节</th><th>已归档</th><th>已分发</th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td><td><c:out value="${o.no}"/></td>
		<td><a href="${ctx}/ybfw/view?id=${o.id}"><c:out value="${o.title}"/></a></td>
		<td><fmt:formatDate value="${o.fwdate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.status}</td>
		<td>${o.isgd == '1' ? '是' : '否'}</td><td><c:out value="${o.receveusernames}"/></td></tr>
	</c:forEach>
</table>
<input type="hidden" name="businesskeys">
<button onclick="f.businesskeys.value = checkedIds(f); postForm(f, ctx + '/dbfw/gd', function() { q.submit(); })">归档</button>
<p>分发给：<span id="users"></span></p>
<button onclick="postForm(f, ctx + '/dbfw/send', function() { q.submit(); })">分发</button>
</form>
<%@ include file="../pager.jspf"%>
<script>
// 分发对象：/ybfw/showUserTree的机构及其人员
(function() {
	var xhr = new XMLHttpRequest();
	xhr.open('GET', ctx + '/ybfw/showUserTree');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() {
		var html = '';
		JSON.parse(xhr.responseText).forEach(function(org) {
			html += '<br>' + org.text + '：';
			(org.children || []).forEach(function(u) {
				html += '<label><input type="checkbox" name="userto" value="' + u.id + '">' + u.text + '</label> ';
			});
		});
		document.getElementById('users').innerHTML = html;
	};
	xhr.send();
})();
</script>
</body>
</html>
