<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>发文</h3>
<p><a href="${ctx}/ybfw/fjmain?id=${record.id}">附件</a> | <a href="${ctx}/dbfw/zwview?id=${record.id}&flag=1">正文</a>
	| <a href="${ctx}/ybfw/print?id=${record.id}">打印</a> | <a href="${ctx}/wf/task/hisWf?id=${record.id}">办理过程</a>
	| <a href="javascript:history.back()">返回</a></p>
<%@ include file="../record.jspf"%>
<c:if test="${record.sendfwstatus == '1'}"><p>已分发：<c:out value="${record.receveusernames}"/>（<c:out value="${record.sendusername}"/>
	<fmt:formatDate value="${record.sendfwdate}" pattern="yyyy-MM-dd HH:mm"/>） <a href="${ctx}/ysfw/detail?id=${record.id}">阅读情况</a></p></c:if>
</body>
</html>
