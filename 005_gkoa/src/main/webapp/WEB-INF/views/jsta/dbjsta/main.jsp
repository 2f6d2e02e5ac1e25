<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<form id="q" method="get">
<%@ include file="../query.jspf"%>
	<button>查询</button> <a href="${ctx}/dbjsta/add">拟稿</a>
</form>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>文号</th><th>标题</th><th>拟稿日期</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td><td><c:out value="${o.no}"/></td>
		<td><a href="${ctx}/dbjsta/view?id=${o.id}"><c:out value="${o.title}"/></a></td>
		<td><fmt:formatDate value="${o.fwdate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.status}</td>
		<td><a href="${ctx}/dbjsta/print?id=${o.id}">打印</a></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, ctx + '/dbjsta/delete', function() { q.submit(); })">删除（拟稿环节）</button>
</form>
<%@ include file="/WEB-INF/views/grsw/pager.jspf"%>
</body>
</html>
