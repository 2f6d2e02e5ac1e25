<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<form id="q" method="get">
<%@ include file="../query.jspf"%>
	<button>查询</button>
</form>
<table border="1">
	<tr><th>文号</th><th>标题</th><th>拟稿日期</th><th>当前环节</th><th>我的</th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><c:out value="${o.no}"/></td>
		<td><a href="${ctx}/${o.isDone == '1' ? 'dbjsta' : 'ybjsta'}/view?id=${o.id}"><c:out value="${o.title}"/></a></td>
		<td><fmt:formatDate value="${o.fwdate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.status}</td>
		<td>${o.isDone == '1' ? '待办' : '已办'}</td></tr>
	</c:forEach>
</table>
<%@ include file="/WEB-INF/views/grsw/pager.jspf"%>
</body>
</html>
