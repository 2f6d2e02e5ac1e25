<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 收文单：有我的待办任务（taskId）时可填写意见后发送、结束（并行办理）或退回 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文单</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<h3>收文单 <c:out value="${stepname}"/></h3>
<p id="msg"></p>
<%@ include file="../fields.jspf"%>
<p><a href="${ctx}/dbsw/yedit?id=${sw.id}&flag=${flag}&rflag=${rflag}">原文（${acsize}）</a>
	<a href="${ctx}/dbsw/fujianedit?id=${sw.id}&flag=${flag}&rflag=${rflag}">附件</a>
	<a href="${ctx}/dbsw/zwview?id=${sw.id}&flag=${flag}&rflag=${rflag}">正文</a>
	<a href="${ctx}/dbsw/print?id=${sw.id}&flag=${flag}&rflag=${rflag}" target="_blank">打印</a>
	<a href="${ctx}/wf/task/hisWf?id=${sw.id}">办理过程</a>
	<c:if test="${stepname == '登记'}"><a href="${ctx}/dbsw/edit?id=${sw.id}&flag=${flag}&rflag=${rflag}">修改登记</a></c:if>
	<a href="${ctx}/dbsw/main">返回</a></p>
<c:if test="${not empty taskId}">
<form id="h" onsubmit="return send(this)">
	<input type="hidden" name="taskId" value="${taskId}"> <input type="hidden" name="wfid" value="sw">
	<input type="hidden" name="id" value="${sw.id}"> <input type="hidden" name="opStr">
	<p>意见<c:if test="${not empty yjflag}">（填入${yjflag == '1' ? '部门意见' : yjflag == '3' ? '分管领导批示' : yjflag == '4' ? '局领导批示' : '办理意见'}）</c:if>：
		<select onchange="op.value += this.value; this.selectedIndex = 0"><option value="">常用意见</option>
			<c:forEach items="${codeList}" var="o"><option value="<c:out value='${o.name}'/>"><c:out value="${o.name}"/></option></c:forEach></select></p>
	<textarea id="op" rows="4" cols="60"></textarea>
	<p>${qm}</p>
	<p id="js" style="display:none"><label><input type="checkbox" id="sfjs">结束（我的并行办理到此完毕）</label></p>
	<input type="hidden" name="sfjs">
	<button>发送</button> <button type="button" onclick="back()">退回</button>
</form>
<script>
var ctx = '${ctx}', q = 'taskId=${taskId}&id=${sw.id}&opStr=';
function show(cltype) { document.getElementById('js').style.display = String(cltype) == 'true' ? '' : 'none'; }
<c:choose><c:when test="${not empty cltype}">show('${fn:escapeXml(cltype)}');</c:when><c:otherwise>
var x = new XMLHttpRequest();
x.open('GET', ctx + '/wf/task/isExit?id=${sw.id}');
x.setRequestHeader('Accept', 'application/json');
x.onload = function() { var r = JSON.parse(x.responseText); show(r.attrs && r.attrs.cltype); };
x.send();</c:otherwise></c:choose>
<%-- 意见在服务端还要再URL解码一次，故先编码 --%>
function opStr() { return encodeURIComponent(document.getElementById('op').value); }
<%-- isLastStep：success为true时选下一环节和办理人；否则已办完（归档环节办结时message为空） --%>
function send(form) {
	form.opStr.value = opStr();
	form.sfjs.value = document.getElementById('sfjs').checked ? 'js' : '';
	var x = new XMLHttpRequest();
	x.open('POST', ctx + '/dbsw/isLastStep');
	x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
	x.setRequestHeader('Accept', 'application/json');
	x.onload = function() {
		var r = JSON.parse(x.responseText);
		if (r.success) {
			window.open(ctx + '/wf/task/chooseUser?wfid=sw&url=/dbsw/submit&' + q + encodeURIComponent(opStr()), 'choose', 'width=600,height=500');
		} else {
			document.getElementById('msg').textContent = r.message || '已办结';
		}
	};
	x.send(new URLSearchParams(new FormData(form)).toString());
	return false;
}
function back() {
	window.open(ctx + '/wf/task/chooseUser?flag=th&url=/dbsw/back&' + q + encodeURIComponent(opStr()), 'choose', 'width=600,height=500');
}
</script>
</c:if>
</body>
</html>
