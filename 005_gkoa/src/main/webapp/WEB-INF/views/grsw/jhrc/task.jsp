<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>日程</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<h3>${year}年${month}月${day}日的日程</h3>
<p id="msg"></p>
<table border="1">
	<tr><th>内容</th><th>提醒时间</th><th></th></tr>
	<c:forEach items="${list}" var="g">
	<tr><td><c:out value="${g.scheduleinfo}"/></td>
		<td><fmt:formatDate value="${g.remindtime}" pattern="HH:mm:ss"/></td>
		<td><c:url var="edit" value="/jhrc/addDetail"><c:param name="year" value="${year}"/><c:param name="month" value="${month}"/>
				<c:param name="day" value="${day}"/><c:param name="id" value="${g.id}"/><c:param name="info" value="${g.scheduleinfo}"/>
				<c:param name="status" value="${g.status}"/><c:param name="remindtime"><fmt:formatDate value="${g.remindtime}" pattern="HH:mm:ss"/></c:param></c:url>
			<a href="${edit}">修改</a>
			<form style="display:inline" onsubmit="return postForm(this, '${ctx}/jhrc/delete', function() { location.reload(); })">
				<input type="hidden" name="id" value="${g.id}"><input type="hidden" name="year" value="${year}">
				<input type="hidden" name="month" value="${month}"><input type="hidden" name="day" value="${day}">
				<input type="hidden" name="flag" value="1"><button>删除</button></form></td></tr>
	</c:forEach>
</table>
<%-- 年月已按所点的格子换算，以下都以flag=1（本月）提交 --%>
<p><a href="${ctx}/jhrc/addDetail?year=${year}&month=${month}&day=${day}">新增日程</a>
	<a href="${ctx}/jhrc/push?year=${year}&month=${month}&flag=0">返回日历</a></p>
</body>
</html>
