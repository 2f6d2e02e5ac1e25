<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 办理：“提交”先问是否最后一步（isLastStep；并行办理中选“结束本人办理”即结束本人的一份），需选下一环节时打开选择对话框（提交到/dbqb/submit）；
	“退回”选已办环节（提交到/dbqb/back） --%>
<h3>签报办理（当前环节：${stepname}）</h3>
<p><a href="${ctx}/dbqb/edit?id=${qb.id}">编辑</a> | <a href="${ctx}/dbqb/yedit?id=${qb.id}">原文及附件</a>
	| <a href="${ctx}/dbqb/qbview?id=${qb.id}">正文</a> | <a href="${ctx}/dbqb/print?id=${qb.id}">打印</a>
	| <a href="${ctx}/wf/task/hisWf?id=${qb.id}">办理过程</a> | <a href="${ctx}/dbqb/main">返回</a></p>
<%@ include file="../record.jspf"%>
<c:if test="${not empty taskId}">
<form id="f" onsubmit="return false">
	<input type="hidden" name="taskId" value="${taskId}"> <input type="hidden" name="wfid" value="qb">
	<input type="hidden" name="id" value="${qb.id}"> <input type="hidden" name="ids" value="${qb.id}">
	<c:if test="${opflag == 1}">
	<p>常用意见：<select onchange="f.op.value = this.value"><option></option>
		<c:forEach items="${codeList}" var="o"><option><c:out value="${o.name}"/></option></c:forEach></select></p>
	<p>意见：<textarea id="op" rows="3" cols="60"></textarea><br>${qm}</p>
	</c:if>
	<input type="hidden" name="opStr">
	<c:if test="${stepname == '办理'}"><p>并行办理：<select name="sfjs"><option value="">继续（选下一环节）</option><option value="js">结束本人办理</option></select></p></c:if>
	<c:if test="${stepname != '办理'}"><input type="hidden" name="sfjs"></c:if>
	<button onclick="enc(); postForm(f, ctx + '/dbqb/isLastStep', function() { dialog('/dbqb/submit', ''); })">提交</button>
	<c:if test="${stepname != '拟稿'}"><button onclick="dialog('/dbqb/back', 'th')">退回</button></c:if>
	<c:if test="${stepname == '拟稿'}"><button onclick="postForm(f, ctx + '/dbqb/delete', function() { location.href = ctx + '/dbqb/main'; })">删除</button></c:if>
</form>
<script>
<%-- 意见在服务端还要再URL解码一次，故先编码（选择对话框把收到的参数原样再提交） --%>
function enc() { if (f.op) f.opStr.value = encodeURIComponent(f.op.value); }
function dialog(url, flag) {
	enc();
	window.open(ctx + '/wf/task/chooseUser?flag=' + flag + '&taskId=${taskId}&wfid=qb&id=${qb.id}&url=' + url
			+ '&opStr=' + encodeURIComponent(f.opStr.value), 'chooseUser', 'width=600,height=500');
}
</script>
</c:if>
</body>
</html>
