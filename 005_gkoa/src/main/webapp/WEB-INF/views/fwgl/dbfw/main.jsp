<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	文号 <input name="no" value="<c:out value='${no}'/>"> 标题 <input name="title" value="<c:out value='${title}'/>">
	日期 <input type="date" name="start" value="${startdate}"> 至 <input type="date" name="stop" value="${enddate}">
	<button>查询</button> <a href="${ctx}/dbfw/add">拟稿</a>
</form>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>文号</th><th>标题</th><th>拟稿日期</th><th>当前环节</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><input type="checkbox" name="ids" value="${o.id}"></td><td><c:out value="${o.no}"/></td>
		<td><a href="${ctx}/dbfw/view?id=${o.id}"><c:out value="${o.title}"/></a></td>
		<td><fmt:formatDate value="${o.fwdate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.status}</td>
		<td><a href="${ctx}/dbfw/print?id=${o.id}">打印</a></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, ctx + '/dbfw/delete', function() { q.submit(); })">删除（拟稿环节）</button>
</form>
<%@ include file="../pager.jspf"%>
</body>
</html>
