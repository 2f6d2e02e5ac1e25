<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 已收发文：分发给我的发文（管理员和综合科科长、副科长看全部），打开正文即记为已阅 --%>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	文号 <input name="no" value="<c:out value='${no}'/>"> 标题 <input name="title" value="<c:out value='${title}'/>">
	分发日期 <input type="date" name="start" value="${startdate}"> 至 <input type="date" name="stop" value="${enddate}">
	<button>查询</button>
</form>
<table border="1">
	<tr><th>文号</th><th>标题</th><th>分发人</th><th>分发时间</th><th>接收人</th><th>已阅</th><th>附件</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><c:out value="${o.no}"/></td>
		<td><a href="${ctx}/ysfw/zwview?id=${o.businesskey}&flag=1"><c:out value="${o.title}"/></a></td>
		<td><c:out value="${o.sendusername}"/></td><td><fmt:formatDate value="${o.senddate}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><c:out value="${o.receivename}"/></td><td>${o.sfyd}</td><td>${o.fjstr}</td>
		<td><a href="${ctx}/ysfw/detail?id=${o.businesskey}">阅读情况</a></td></tr>
	</c:forEach>
</table>
<%@ include file="../pager.jspf"%>
<script>
var fwgl = { ysfw: { main: { download: function(id) { location.href = ctx + '/accessory/download?id=' + id; } } } };
</script>
</body>
</html>
