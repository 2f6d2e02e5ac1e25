<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>附件</h3>
<table border="1">
	<tr><th>名称</th><th>大小（KB）</th><th>上传时间</th></tr>
	<c:forEach items="${list}" var="a">
	<tr><td><a href="${ctx}/accessory/download?id=${a.id}"><c:out value="${a.name}.${a.suffix}"/></a> <a href="javascript:viewpdf('${ctx}', '${a.id}')">预览</a></td><td>${a.wjdxKb}</td>
		<td><fmt:formatDate value="${a.addDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</c:forEach>
</table>
<p><a href="${ctx}/ybjsta/view?id=${fn:escapeXml(fwid)}">返回</a></p>
</body>
</html>
