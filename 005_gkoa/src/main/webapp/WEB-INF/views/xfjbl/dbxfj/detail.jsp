<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 信访件：method=add登记（保存后启动流程，转到办理）；无method为查看和修改；method=workflow为办理（后两者保存后按原method回到本页）：
	“提交”先问是否最后一步（isLastStep），是则选下一环节和办理人（/dbxfj/submit）；“退回”选已办环节（/dbxfj/back） --%>
<h3>信访件${method == 'add' ? '登记' : ''}${method == 'workflow' ? '办理（当前环节：'.concat(stepname).concat('）') : ''}</h3>
<c:if test="${method != 'add'}">
<p><a href="${ctx}/dbxfj/yedit?id=${xfj.id}&method=${method}">附件</a> | <a href="${ctx}/dbxfj/print?id=${xfj.id}">打印</a>
	| <a href="${ctx}/wf/task/hisWf?id=${xfj.id}">办理过程</a> | <a href="${ctx}/dbxfj/main">返回</a></p>
</c:if>
<fmt:formatDate var="commitDate" value="${xfj.commitDate}" pattern="yyyy-MM-dd HH:mm:ss"/>
<fmt:formatDate var="dfDate" value="${xfj.dfDate}" pattern="yyyy-MM-dd HH:mm:ss"/>
<form onsubmit="return postForm(this, ctx + '/dbxfj/save', function(r) { location.href = ctx + '/dbxfj/edit?method=${method == 'add' ? 'workflow' : fn:escapeXml(method)}&id=' + r.attrs.id; })">
	<c:if test="${method != 'add'}"><input type="hidden" name="id" value="${xfj.id}"></c:if>
	<p>标题：<input name="title" size="60" required value="<c:out value='${xfj.title}'/>"></p>
	<p>办件编号：<input name="bjNo" value="<c:out value='${xfj.bjNo}'/>"> 办件类型：<input name="bjType" value="<c:out value='${xfj.bjType}'/>"></p>
	<p>信访人：<input name="name" required value="<c:out value='${xfj.name}'/>">
		性别：<select name="sex1"><option value="1" ${xfj.sex == 1 ? 'selected' : ''}>男</option><option value="2" ${xfj.sex == 2 ? 'selected' : ''}>女</option></select>
		年龄：<input name="age1" type="number" size="4" value="${xfj.age}"></p>
	<p>证件类型：<input name="cardType" value="<c:out value='${xfj.cardType}'/>"> 证件号码：<input name="cardNo" value="<c:out value='${xfj.cardNo}'/>"></p>
	<p>地址：<input name="addr" size="50" value="<c:out value='${xfj.addr}'/>"> 邮编：<input name="postcode" size="8" value="<c:out value='${xfj.postcode}'/>"></p>
	<p>电话：<input name="tel" value="<c:out value='${xfj.tel}'/>"> 手机：<input name="mobile" value="<c:out value='${xfj.mobile}'/>">
		邮箱：<input name="email" value="<c:out value='${xfj.email}'/>"> IP：<input name="fjIp" value="<c:out value='${xfj.fjIp}'/>"></p>
	<p>来信时间：<input name="commitDate1" placeholder="yyyy-MM-dd HH:mm:ss" pattern="\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}" value="${commitDate}">
		是否公开：<select name="isGk1"><option value="1" ${xfj.isGk == 1 ? 'selected' : ''}>是</option><option value="0" ${xfj.isGk == 1 ? '' : 'selected'}>否</option></select></p>
	<p>信访内容：<br><textarea name="content" rows="5" cols="80"><c:out value="${xfj.content}"/></textarea></p>
	<p>答复结果：<input name="dfjg" value="<c:out value='${xfj.dfjg}'/>">
		答复时间：<input name="dfDate1" placeholder="yyyy-MM-dd HH:mm:ss" pattern="\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}" value="${dfDate}"></p>
	<p>答复内容：<br><textarea name="dfContent" rows="3" cols="80"><c:out value="${xfj.dfContent}"/></textarea></p>
	<button>${method == 'add' ? '登记并启动' : '保存'}</button>
</form>
<c:if test="${method != 'add'}"><%@ include file="../opinions.jspf"%></c:if>
<c:if test="${method == 'workflow'}">
<form id="f" onsubmit="return false">
	<input type="hidden" name="taskId" value="${taskId}"> <input type="hidden" name="wfid" value="xfjbl">
	<input type="hidden" name="id" value="${xfj.id}"> <input type="hidden" name="ids" value="${xfj.id}">
	<c:if test="${opflag == 1}">
	<p>常用意见：<select onchange="f.op.value = this.value"><option></option>
		<c:forEach items="${codeList}" var="o"><option><c:out value="${o.name}"/></option></c:forEach></select></p>
	<p>意见：<textarea id="op" rows="3" cols="60"></textarea><input type="hidden" name="yj"><br>${qm}</p>
	</c:if>
	<button onclick="enc(); postForm(f, ctx + '/dbxfj/isLastStep', function() { dialog('/dbxfj/submit', ''); })">提交</button>
	<c:if test="${stepname != '拟稿'}"><button onclick="dialog('/dbxfj/back', 'th')">退回</button></c:if>
	<c:if test="${stepname == '拟稿'}"><button onclick="postForm(f, ctx + '/dbxfj/delete', function() { location.href = ctx + '/dbxfj/main'; })">删除</button></c:if>
</form>
<script>
<%-- 意见在服务端还要再URL解码一次，故先编码（选择对话框把收到的参数原样再提交） --%>
function enc() { if (f.op) f.yj.value = encodeURIComponent(f.op.value); }
function dialog(url, flag) {
	enc();
	window.open(ctx + '/wf/task/chooseUser?flag=' + flag + '&taskId=${taskId}&wfid=xfjbl&id=${xfj.id}&url=' + url
			+ '&yj=' + encodeURIComponent(f.yj ? f.yj.value : ''), 'chooseUser', 'width=600,height=500');
}
</script>
</c:if>
</body>
</html>
