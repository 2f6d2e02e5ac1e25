<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择下一环节</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>${empty mrflag ? '选择下一环节' : '选择默认下一环节'}</h3>
	<div id="msg"></div>
	<form id="f" onsubmit="return postForm(this, '${ctx}/wf/wfConfig/saveStepDetail')">
		<input type="hidden" name="id" value="<c:out value='${param.id}'/>">
		<c:forEach items="${list}" var="n">
			<p><label><input type="checkbox" name="taskKeys" value="${n.taskKey}" ${n.sfmr ? 'checked' : ''}
				onchange="this.parentNode.nextSibling.disabled = !this.checked">${n.taskName}</label><input type="hidden" name="taskKeyNames" value="${n.taskName}" ${n.sfmr ? '' : 'disabled'}></p>
		</c:forEach>
		<button type="button" onclick="ok()">确定</button>
		<c:if test="${empty mrflag and not empty param.id}"><input type="submit" value="保存为该环节的下一环节"></c:if>
	</form>
	<script>
	function ok() {
		var items = [];
		document.querySelectorAll('input[name=taskKeys]:checked').forEach(function(c) { items.push({ id: c.value, text: c.parentNode.textContent }); });
		if (window.opener && window.opener.setSteps) { window.opener.setSteps(items, '${empty mrflag ? "" : "1"}'); window.close(); }
		else { document.getElementById('msg').textContent = items.map(function(s) { return s.text; }).join(','); }
	}
	</script>
</body>
</html>
