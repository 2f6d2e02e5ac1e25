<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>建议提案（只读）</h3>
<p><a href="${ctx}/ybjsta/fjmain?id=${record.id}">附件</a> | <a href="${ctx}/ybjsta/print?id=${record.id}">打印</a>
	| <a href="${ctx}/wf/task/hisWf?id=${record.id}">办理过程</a> | <a href="${ctx}/ybjsta/main">返回</a></p>
<%@ include file="../record.jspf"%>
</body>
</html>
