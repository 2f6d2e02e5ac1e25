<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程环节</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>流程环节 <c:out value="${param.wfid} ${param.processKeyName}"/></h3>
	<div id="msg"></div>
	<form id="act"></form>
	<table border="1">
		<tr><th>环节KEY</th><th>环节名称</th><th>配置</th></tr>
		<c:forEach items="${list}" var="n">
			<tr>
				<td>${n.taskKey}</td><td>${n.taskName}</td>
				<td>
					<c:url var="add" value="/wf/wfConfig/editDetail"><c:param name="processKey" value="${n.processKey}"/><c:param name="processKeyName" value="${param.processKeyName}"/><c:param name="taskKey" value="${n.taskKey}"/><c:param name="taskKeyName" value="${n.taskName}"/></c:url>
					<a href="#" onclick="return add('${n.processKey}', '${n.taskKey}', '${add}')">新增</a>
					<a href="${ctx}/wf/wfConfig/edit?processKey=${n.processKey}&amp;taskKey=${n.taskKey}">编辑</a>
				</td>
			</tr>
		</c:forEach>
	</table>
	<script>
	var ctx = '${ctx}';
	/* 该环节还没有配置时才转到新增 */
	function add(processKey, taskKey, url) {
		return postForm(document.getElementById('act'), ctx + '/wf/wfConfig/saveDetail?processKey=' + processKey + '&taskKey=' + taskKey, function() {
			location.href = url;
		});
	}
	</script>
</body>
</html>
