<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>环节配置</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<div>${menuPath}</div>
	<h3>环节配置：<c:out value="${processKeyName}"/>（${processKey}）</h3>
	<div id="msg"></div>
	<form onsubmit="return postForm(this, '${ctx}/wf/wfConfig/delete', function() { location.reload(); })">
		<table border="1">
			<tr><th>选择</th><th>环节</th><th>环节KEY</th><th>办理规则</th><th>下一环节</th><th>默认下一环节</th><th>操作</th></tr>
			<c:forEach items="${list}" var="v">
				<tr>
					<td><input type="checkbox" name="ids" value="${v.id}"></td>
					<td>${v.name}</td><td>${v.taskKey}</td><td>${v.blgz}</td><td>${v.nextName}</td><td>${v.ynextName}</td>
					<td><a href="${ctx}/wf/wfConfig/edit?processKey=${processKey}&amp;taskKey=${v.taskKey}">编辑</a></td>
				</tr>
			</c:forEach>
		</table>
		<input type="submit" value="删除所选">
		<c:url var="add" value="/workflow/checkNode"><c:param name="wfid" value="${processKey}"/><c:param name="processKeyName" value="${processKeyName}"/></c:url>
		<a href="${add}">新增环节配置</a>
	</form>
</body>
</html>
