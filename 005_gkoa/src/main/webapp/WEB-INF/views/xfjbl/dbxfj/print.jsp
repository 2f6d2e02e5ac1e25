<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>信访件办理单</h3>
<table border="1">
	<tr><th>标题</th><td colspan="3"><c:out value="${xfj.title}"/></td></tr>
	<tr><th>办件编号</th><td><c:out value="${xfj.bjNo}"/></td><th>办件类型</th><td><c:out value="${xfj.bjType}"/></td></tr>
	<tr><th>信访人</th><td><c:out value="${xfj.name}"/></td><th>年龄</th><td>${xfj.age}</td></tr>
	<tr><th>证件</th><td><c:out value="${xfj.cardType} ${xfj.cardNo}"/></td><th>电话</th><td><c:out value="${xfj.tel} ${xfj.mobile}"/></td></tr>
	<tr><th>地址</th><td colspan="3"><c:out value="${xfj.addr}"/></td></tr>
	<tr><th>来信时间</th><td><fmt:formatDate value="${xfj.commitDate}" pattern="yyyy-MM-dd HH:mm"/></td>
		<th>答复时间</th><td><fmt:formatDate value="${xfj.dfDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><th>信访内容</th><td colspan="3"><c:out value="${xfj.content}"/></td></tr>
	<tr><th>答复</th><td colspan="3"><c:out value="${xfj.dfjg}"/> <c:out value="${xfj.dfContent}"/></td></tr>
</table>
<%@ include file="../opinions.jspf"%>
<p><button onclick="window.print()">打印</button> <a href="javascript:history.back()">返回</a></p>
</body>
</html>
