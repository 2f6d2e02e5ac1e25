<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<form id="q" method="get">
<%@ include file="../query.jspf"%>
	<button>查询</button>
</form>
<table border="1">
	<tr><th>办件编号</th><th>标题</th><th>信访人</th><th>登记时间</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><c:out value="${o.bjNo}"/></td><td><a href="${ctx}/dbxfj/edit?id=${o.id}"><c:out value="${o.title}"/></a></td>
		<td><c:out value="${o.name}"/></td><td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.status}</td>
		<td><a href="${ctx}/dbxfj/print?id=${o.id}">打印</a></td></tr>
	</c:forEach>
</table>
<%@ include file="/WEB-INF/views/grsw/pager.jspf"%>
</body>
</html>
