<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>待办事项</title>
</head>
<body>
	<div>${menuPath}</div>
	<form action="${pageContext.request.contextPath}/db/main">
		<input type="hidden" name="menuId" value="${menuId}">
		类型：<select name="key" id="key"><option value="">全部</option></select>
		<button type="submit">查询</button>
	</form>
	<table border="1">
		<tr><th>类型</th><th>事项</th><th>当前环节</th><th>发送人</th><th>发送时间</th><th></th></tr>
		<c:forEach items="${list}" var="w">
			<c:set var="p" value="${w.processName}"/>
			<c:choose>
				<c:when test="${p == '发文'}"><c:set var="u" value="/dbfw/view?id="/></c:when>
				<c:when test="${p == '收文'}"><c:set var="u" value="/dbsw/view?rflag=0&id="/></c:when>
				<c:when test="${p == '签报'}"><c:set var="u" value="/dbqb/view?rflag=0&id="/></c:when>
				<c:when test="${p == '建议提案'}"><c:set var="u" value="/dbjsta/view?id="/></c:when>
				<c:when test="${p == '政务信息'}"><c:set var="u" value="/dbzw/view?rflag=0&id="/></c:when>
				<c:when test="${p == '信访件办理'}"><c:set var="u" value="/dbxfj/edit?method=workflow&id="/></c:when>
				<c:when test="${p == '公告'}"><c:set var="u" value="/dbgg/view?rflag=0&id="/></c:when>
				<c:when test="${p == '干部选拔'}"><c:set var="u" value="/gbxb/view?rflag=0&id="/></c:when>
				<c:when test="${p == '港口项目管理'}"><c:set var="u" value="/gkxmgl/view?rflag=0&id="/></c:when>
				<c:when test="${p == '公务出差'}"><c:set var="u" value="/gwcc/view?rflag=0&id="/></c:when>
				<c:when test="${p == '年度预算'}"><c:set var="u" value="/ndys/edit?method=workflow&rflag=0&id="/></c:when>
				<c:when test="${p == '因公出国'}"><c:set var="u" value="/ygcg/view?rflag=0&id="/></c:when>
				<c:when test="${p == '预算执行'}"><c:set var="u" value="/yszx/view?rflag=0&id="/></c:when>
				<c:when test="${p == '资产购置'}"><c:set var="u" value="/zcsg/edit?method=workflow&rflag=0&id="/></c:when>
				<c:otherwise><c:set var="u" value="/ysfw/main?id="/></c:otherwise>
			</c:choose>
			<tr>
				<td><c:out value="${p}"/></td><td><c:out value="${w.bizName}"/></td><td><c:out value="${w.stepName}"/></td>
				<td><c:out value="${w.senderName}"/></td><td><fmt:formatDate value="${w.senderTime}" pattern="yyyy-MM-dd HH:mm"/></td>
				<td><a href="${pageContext.request.contextPath}${u}${w.bizKey}">办理</a>
					<c:if test="${not empty w.bizKey}"><a href="${pageContext.request.contextPath}/wf/task/hisWf?id=${w.bizKey}">办理过程</a></c:if></td>
			</tr>
		</c:forEach>
	</table>
	<script>
	var xhr = new XMLHttpRequest();
	xhr.open('GET', '${pageContext.request.contextPath}/db/dblx');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() {
		var sel = document.getElementById('key');
		JSON.parse(xhr.responseText).forEach(function(c) {
			var o = new Option(c.text, c.code);
			o.selected = c.code == '${key}';
			sel.add(o);
		});
	};
	xhr.send();
	</script>
</body>
</html>
