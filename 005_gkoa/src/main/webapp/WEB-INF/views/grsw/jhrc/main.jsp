<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>个人日程</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<p><a href="${ctx}/jhrc/push?year=${year}&month=${month}&flag=-1">上月</a>
	<b>${year}年${month}月</b>
	<a href="${ctx}/jhrc/push?year=${year}&month=${month}&flag=1">下月</a>
	今天：${nowDate}　<a href="${ctx}/jhrc/list">近期提醒</a></p>
<%-- 格子的flag：-1 上月、0 下月（灰色），1 本月，2 今天；有日程的日子加*号 --%>
<table border="1">
	<tr><th>日</th><th>一</th><th>二</th><th>三</th><th>四</th><th>五</th><th>六</th></tr>
	<c:forEach begin="0" end="5" var="w">
	<tr><c:forEach items="${dayList['a' += w]}" var="d">
		<td><a href="${ctx}/jhrc/add?year=${year}&month=${month}&day=${d.day}&flag=${d.flag}"
			style="color:${d.flag le 0 ? 'gray' : 'black'}">${d.flag == 2 ? '<b>' : ''}${d.day}${d.flag == 2 ? '</b>' : ''}</a>${d.have_blog ? '*' : ''}</td>
	</c:forEach></tr>
	</c:forEach>
</table>
</body>
</html>
