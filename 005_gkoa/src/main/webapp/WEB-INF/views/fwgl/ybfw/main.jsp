<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<form id="q" method="get">
<%@ include file="../query.jspf"%>
	<button>查询</button>
</form>
<form onsubmit="return false">
<table border="1">
	<tr><th>文号</th><th>标题</th><th>拟稿日期</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><c:out value="${o.no}"/></td><td><a href="${ctx}/ybfw/view?id=${o.id}"><c:out value="${o.title}"/></a></td>
		<td><fmt:formatDate value="${o.fwdate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.status}</td>
		<td><c:if test="${o.status != '完成'}"><button onclick="recall('${o.id}')">召回</button></c:if></td></tr>
	</c:forEach>
</table>
</form>
<%@ include file="../pager.jspf"%>
<form id="r" onsubmit="return false"><input type="hidden" name="id"></form>
<script>function recall(id) { r.id.value = id; postForm(r, ctx + '/ybfw/recall', function() { q.submit(); }); }</script>
</body>
</html>
