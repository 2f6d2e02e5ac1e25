<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 办理：“提交”先问是否最后一步（isLastStep），需选下一环节时打开选择对话框（提交到/dbzw/submit）；“退回”选已办环节（提交到/dbzw/back）。
	正文（附件sstype zwzw）按类型取简报（11）或专报（12）模板生成，下载编辑后再上传保存（/accessory/zwsave） --%>
<h3>政务信息办理（当前环节：${stepname}）</h3>
<p><a href="${ctx}/dbzw/edit?id=${zw.id}">编辑</a> | <a href="${ctx}/dbzw/yedit?id=${zw.id}">附件</a>
	| <a href="${ctx}/dbzw/print?id=${zw.id}">打印</a> | <a href="${ctx}/wf/task/hisWf?id=${zw.id}">办理过程</a> | <a href="${ctx}/dbzw/main">返回</a></p>
<%@ include file="../record.jspf"%>
<p>正文：<a id="file" href="#" hidden></a> <button id="make" hidden onclick="get('/dbzw/zw?id=${zw.id}&tag=' + (type == '1' ? '12' : '11'), show)">按模板生成正文</button></p>
<form id="save" hidden onsubmit="return postFile(this, '${ctx}/accessory/zwsave')">
	<input type="hidden" name="fid"> 上传修改后的正文：<input type="file" name="file" required> <button>保存正文</button>
</form>
<c:if test="${not empty taskId}">
<form id="f" onsubmit="return false">
	<input type="hidden" name="taskId" value="${taskId}"> <input type="hidden" name="wfid" value="zw">
	<input type="hidden" name="id" value="${zw.id}"> <input type="hidden" name="ids" value="${zw.id}">
	<c:if test="${opflag == 1}">
	<p>常用意见：<select onchange="f.op.value = this.value"><option></option>
		<c:forEach items="${codeList}" var="o"><option><c:out value="${o.name}"/></option></c:forEach></select></p>
	<p>意见：<textarea id="op" rows="3" cols="60"></textarea><br>${qm}</p>
	</c:if>
	<input type="hidden" name="opStr">
	<button onclick="enc(${stepname == '归档'}); postForm(f, ctx + '/dbzw/isLastStep', function() { dialog('/dbzw/submit', ''); })">提交</button>
	<c:if test="${stepname != '拟稿'}"><button onclick="dialog('/dbzw/back', 'th')">退回</button></c:if>
	<c:if test="${stepname == '拟稿'}"><button onclick="postForm(f, ctx + '/dbzw/delete', function() { location.href = ctx + '/dbzw/main'; })">删除</button></c:if>
</form>
</c:if>
<script>
var type = '${zw.type}';
function get(url, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + url);
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { done(JSON.parse(xhr.responseText)); };
	xhr.send();
}
function show(r) {
	var a = document.getElementById('file');
	document.getElementById('make').hidden = r.success;
	a.hidden = !r.success;
	document.getElementById('save').hidden = !r.success;
	document.getElementById('save').fid.value = r.success ? r.attrs.fid : '';
	if (r.success) { a.textContent = r.attrs.filename; a.href = ctx + '/accessory/download?id=' + r.attrs.fid; } else if (r.attrs && r.attrs.type) { type = r.attrs.type; }
}
<%-- 意见在服务端还要再URL解码一次（归档环节的isLastStep除外），故先编码（选择对话框把收到的参数原样再提交） --%>
function enc(raw) { if (f.op) f.opStr.value = raw ? f.op.value : encodeURIComponent(f.op.value); }
function dialog(url, flag) {
	enc(false);
	window.open(ctx + '/wf/task/chooseUser?flag=' + flag + '&taskId=${taskId}&wfid=zw&id=${zw.id}&url=' + url
			+ '&opStr=' + encodeURIComponent(f.opStr.value), 'chooseUser', 'width=600,height=500');
}
get('/dbzw/iszwexist?id=${zw.id}', show);
</script>
</body>
</html>
