<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>跳转规则</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>跳转规则：<c:out value="${param.wfid}"/></h3>
	<div id="msg"></div>
	<form id="f" onsubmit="return rule('save')">
		<input type="hidden" name="wfid" value="<c:out value='${param.wfid}'/>">
		<p>当前环节：<select name="nid"><c:forEach items="${list}" var="n"><option value="${n.taskKey}">${n.taskName}</option></c:forEach></select>
			方向：<select name="dir"><option value="down">跳转</option><option value="up">回退</option></select></p>
		<p>可到达环节：<c:forEach items="${list}" var="n"><label><input type="checkbox" name="ids" value="${n.taskKey}">${n.taskName}</label> </c:forEach></p>
		<input type="submit" value="保存">
		<button type="button" onclick="rule('listd')">可跳转环节</button>
		<button type="button" onclick="rule('listu')">可退回环节</button>
		<button type="button" onclick="rule('reload')">已存规则</button>
	</form>
	<script>
	function rule(job) {
		return postForm(document.getElementById('f'), '${ctx}/amanManage/' + job, function(res) {
			if (res.attrs && res.attrs.ids) { document.getElementById('msg').textContent += ' ' + JSON.stringify(res.attrs.ids); }
		});
	}
	</script>
</body>
</html>
