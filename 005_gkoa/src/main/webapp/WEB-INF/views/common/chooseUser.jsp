<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- 选择下一环节和办理人。打开方式：/wf/task/chooseUser?taskId&wfid&id&url=<模块的提交地址，如/dbfw/submit>&<意见等其他参数>，
	其他参数原样随表单提交 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择下一环节和办理人</title>
<script src="${pageContext.request.contextPath}/static/js/app.js"></script>
</head>
<body>
	<div id="msg"></div>
	<c:if test="${empty steps}"><p>当前环节没有可选的下一环节（不是最后办理人或未配置）</p></c:if>
	<c:if test="${not empty steps}">
	<form action="${pageContext.request.contextPath}${param.url}" onsubmit="return send(this)">
		<c:forEach items="${paramValues}" var="p">
			<c:if test="${p.key != 'url' && p.key != 'flag' && p.key != 'wfid' && p.key != 'step' && p.key != 'usersStr'}">
				<input type="hidden" name="${fn:escapeXml(p.key)}" value="${fn:escapeXml(p.value[0])}">
			</c:if>
		</c:forEach>
		<p>下一环节：
		<c:forEach items="${steps}" var="s">
			<label><input type="radio" name="step" value="${s.taskKey}" data-stepid="${s.stepId}"
				data-ids="${fn:join(s.handlerIds, ',')}" data-names="${fn:join(s.handlerNames, ',')}"
				onclick="pick(this)" ${s.taskKey == step ? 'checked' : ''}>${s.taskName}</label>
		</c:forEach></p>
		<p>办理人：<input type="hidden" name="usersStr" id="usersStr" value="${hIds}"><span id="names">${hNames}</span>
			<a href="#" onclick="return tree()">选择办理人</a></p>
		<c:if test="${not empty fwjy}"><p>电子公章环节由经办人办理</p></c:if>
		<c:if test="${not empty gwcczhksh}"><p>是否单位派车：${gwccdwpc}</p></c:if>
		<p>办理期限（天）：<input name="days" size="4"></p>
		<button type="submit">提交</button>
	</form>
	</c:if>
	<script>
	var ctx = '${pageContext.request.contextPath}';
	function pick(r) {
		document.getElementById('usersStr').value = r.getAttribute('data-ids');
		document.getElementById('names').textContent = r.getAttribute('data-names');
	}
	function tree() {
		var r = document.querySelector('input[name=step]:checked');
		if (!r) { document.getElementById('msg').textContent = '请选择下一环节'; return false; }
		window.open(ctx + '/wf/task/userTree?stepId=' + r.getAttribute('data-stepid') + '&businesskey=${fn:escapeXml(id)}&taskId=${fn:escapeXml(taskId)}&hIds='
				+ encodeURIComponent(document.getElementById('usersStr').value), 'userTree', 'width=400,height=500');
		return false;
	}
	function send(f) {
		if (!document.querySelector('input[name=step]:checked') || !f.usersStr.value) {
			document.getElementById('msg').textContent = '请选择下一环节和办理人';
			return false;
		}
		return postForm(f, null, function() { if (window.opener) { window.opener.location.reload(); } });
	}
	</script>
</body>
</html>
