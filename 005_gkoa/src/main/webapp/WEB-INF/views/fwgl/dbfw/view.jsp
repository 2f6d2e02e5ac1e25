<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 办理：填写意见后“提交”先问是否最后一步（isLastStep），是则选下一环节和办理人（提交到/dbfw/submit）；
	“退回”选已办环节（提交到/dbfw/back） --%>
<h3>发文办理（当前环节：${stepname}）</h3>
<p><a href="${ctx}/dbfw/edit?id=${record.id}">编辑</a> | <a href="${ctx}/dbfw/fjmain?id=${record.id}">附件</a>
	| <a href="${ctx}/dbfw/zwview?id=${record.id}">正文</a> | <a href="${ctx}/dbfw/print?id=${record.id}">打印</a>
	| <a href="${ctx}/wf/task/hisWf?id=${record.id}">办理过程</a> | <a href="${ctx}/dbfw/main">返回</a></p>
<%@ include file="../record.jspf"%>
<form id="f" onsubmit="return false">
	<input type="hidden" name="taskId" value="${taskid}"> <input type="hidden" name="wfid" value="fw">
	<input type="hidden" name="id" value="${record.id}"> <input type="hidden" name="ids" value="${record.id}">
	<p>常用意见：<select onchange="f.yj.value = this.value"><option></option>
		<c:forEach items="${codeList}" var="o"><option><c:out value="${o.name}"/></option></c:forEach></select></p>
	<p>意见：<textarea name="yj" rows="3" cols="60"></textarea><br>${qm}</p>
	<button onclick="postForm(f, ctx + '/dbfw/isLastStep', function() { dialog('/dbfw/submit', ''); })">提交</button>
	<c:if test="${flag != 1}"><button onclick="dialog('/dbfw/back', 'th')">退回</button></c:if>
	<c:if test="${flag == 1}"><button onclick="postForm(f, ctx + '/dbfw/delete', function() { location.href = ctx + '/dbfw/main'; })">删除</button></c:if>
</form>
<script>
function dialog(url, flag) {
	window.open(ctx + '/wf/task/chooseUser?flag=' + flag + '&taskId=${taskid}&wfid=fw&id=${record.id}&url=' + url
			+ '&yj=' + encodeURIComponent(f.yj.value), 'chooseUser', 'width=600,height=500');
}
</script>
</body>
</html>
