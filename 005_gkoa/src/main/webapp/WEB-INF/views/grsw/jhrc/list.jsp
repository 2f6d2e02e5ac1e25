<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>近期提醒</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<h3>前后十天内的日程提醒</h3>
<p id="msg"></p>
<table border="1">
	<tr><th>日期</th><th>提醒时间</th><th>内容</th><th></th></tr>
	<c:forEach items="${list}" var="g">
	<tr><td><fmt:formatDate value="${g.createtime}" pattern="yyyy-MM-dd"/></td>
		<td><fmt:formatDate value="${g.remindtime}" pattern="yyyy-MM-dd HH:mm:ss"/></td><td><c:out value="${g.scheduleinfo}"/></td>
		<td><form onsubmit="return postForm(this, '${ctx}/jhrc/delete', function() { location.reload(); })">
			<input type="hidden" name="id" value="${g.id}"><input type="hidden" name="flag" value="2">
			<input type="hidden" name="year" value="0"><input type="hidden" name="month" value="0"><input type="hidden" name="day" value="0">
			<button>删除</button></form></td></tr>
	</c:forEach>
</table>
<p><a href="${ctx}/jhrc/main">返回日历</a></p>
</body>
</html>
