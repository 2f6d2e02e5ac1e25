<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>政务信息处理笺<c:if test="${not empty stepname}">（当前环节：${stepname}）</c:if></h3>
<%@ include file="../record.jspf"%>
<p><a href="${ctx}/wf/task/hisWf?id=${zw.id}">办理过程</a> <button onclick="print()">打印</button></p>
</body>
</html>
