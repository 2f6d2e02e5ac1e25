<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<%-- 退回：选择已办过的环节，退回给该环节的办理人。打开方式：/wf/task/chooseUser?flag=th&taskId&id&url=<模块的退回地址，如/dbfw/back>&<意见等其他参数> --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>退回</title>
<script src="${pageContext.request.contextPath}/static/js/app.js"></script>
</head>
<body>
	<div id="msg"></div>
	<form action="${pageContext.request.contextPath}${param.url}" onsubmit="return send(this)">
		<c:forEach items="${paramValues}" var="p">
			<c:if test="${p.key != 'url' && p.key != 'flag' && p.key != 'wfid' && p.key != 'step' && p.key != 'usersStr'}">
				<input type="hidden" name="${fn:escapeXml(p.key)}" value="${fn:escapeXml(p.value[0])}">
			</c:if>
		</c:forEach>
		<table border="1">
			<tr><th></th><th>环节</th><th>办理人</th><th>开始</th><th>结束</th></tr>
			<c:forEach items="${steps}" var="s">
				<tr>
					<td><input type="radio" name="step" value="${s.taskKey}" data-ids="${fn:join(s.handlerIds, ',')}" onclick="pick(this)"></td>
					<td>${s.taskName}</td><td>${fn:join(s.handlerNames, ',')}</td>
					<td><fmt:formatDate value="${s.kssj}" pattern="yyyy-MM-dd HH:mm"/></td>
					<td><fmt:formatDate value="${s.jssj}" pattern="yyyy-MM-dd HH:mm"/></td>
				</tr>
			</c:forEach>
		</table>
		<input type="hidden" name="usersStr" id="usersStr">
		<button type="submit">退回</button>
	</form>
	<script>
	function pick(r) { document.getElementById('usersStr').value = r.getAttribute('data-ids'); }
	function send(f) {
		if (!f.usersStr.value) { document.getElementById('msg').textContent = '请选择退回的环节'; return false; }
		return postForm(f, null, function() { if (window.opener) { window.opener.location.reload(); } });
	}
	</script>
</body>
</html>
