<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<form id="q" method="get">
<%@ include file="../query.jspf"%>
	<button>查询</button> <a href="${ctx}/dbxfj/edit?method=add">登记</a>
</form>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>办件编号</th><th>标题</th><th>信访人</th><th>登记时间</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td><td><c:out value="${o.bjNo}"/></td>
		<td><a href="${ctx}/dbxfj/edit?method=workflow&id=${o.id}"><c:out value="${o.title}"/></a></td><td><c:out value="${o.name}"/></td>
		<td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.status}</td>
		<td><a href="${ctx}/dbxfj/print?id=${o.id}">打印</a></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, ctx + '/dbxfj/delete', function() { q.submit(); })">删除（拟稿环节）</button>
</form>
<%@ include file="/WEB-INF/views/grsw/pager.jspf"%>
</body>
</html>
