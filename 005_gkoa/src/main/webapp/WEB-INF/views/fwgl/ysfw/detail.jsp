<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>阅读情况</h3>
<table border="1">
	<tr><th>接收人</th><th>分发人</th><th>分发时间</th><th>已阅</th><th>阅读时间</th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><c:out value="${o.receivename}"/></td><td><c:out value="${o.sendusername}"/></td>
		<td><fmt:formatDate value="${o.senddate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.sfyd}</td>
		<td><fmt:formatDate value="${o.readdate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</c:forEach>
</table>
<p><a href="javascript:history.back()">返回</a></p>
</body>
</html>
