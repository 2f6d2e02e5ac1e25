<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 办理：填写意见后“提交”先问是否最后一步（isLastStep），是则选下一环节和办理人（提交到/dbjsta/submit）；
	“退回”选已办环节（提交到/dbjsta/back） --%>
<h3>建议提案办理（当前环节：${stepname}）</h3>
<p><a href="${ctx}/dbjsta/edit?id=${record.id}">编辑</a> | <a href="${ctx}/dbjsta/fjmain?id=${record.id}">附件</a>
	| <a href="${ctx}/dbjsta/zwview?id=${record.id}">正文</a> | <a href="${ctx}/dbjsta/print?id=${record.id}">打印</a>
	| <a href="${ctx}/wf/task/hisWf?id=${record.id}">办理过程</a> | <a href="${ctx}/dbjsta/main">返回</a></p>
<%@ include file="../record.jspf"%>
<form id="f" onsubmit="return false">
	<input type="hidden" name="taskId" value="${taskid}"> <input type="hidden" name="wfid" value="jsta">
	<input type="hidden" name="id" value="${record.id}"> <input type="hidden" name="ids" value="${record.id}">
	<p>常用意见：<select onchange="f.yj.value = this.value"><option></option>
		<c:forEach items="${codeList}" var="o"><option><c:out value="${o.name}"/></option></c:forEach></select></p>
	<p>意见：<textarea name="yj" rows="3" cols="60"></textarea><br>${qm}</p>
	<button onclick="postForm(f, ctx + '/dbjsta/isLastStep', function() { dialog('/dbjsta/submit', ''); })">提交</button>
	<c:if test="${flag != 1}"><button onclick="dialog('/dbjsta/back', 'th')">退回</button></c:if>
	<c:if test="${flag == 1}"><button onclick="postForm(f, ctx + '/dbjsta/delete', function() { location.href = ctx + '/dbjsta/main'; })">删除</button></c:if>
</form>
<script>
<%-- 退回时意见在服务端还要再URL解码一次，故先编码（退回对话框把收到的参数原样再提交） --%>
function dialog(url, flag) {
	window.open(ctx + '/wf/task/chooseUser?flag=' + flag + '&taskId=${taskid}&wfid=jsta&id=${record.id}&url=' + url
			+ '&yj=' + encodeURIComponent(flag == 'th' ? encodeURIComponent(f.yj.value) : f.yj.value), 'chooseUser', 'width=600,height=500');
}
</script>
</body>
</html>
