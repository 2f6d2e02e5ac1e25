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
<h3>${param.year}年${param.month}月${param.day}日</h3>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/jhrc/save', show)">
	<input type="hidden" name="year" value="<c:out value='${param.year}'/>">
	<input type="hidden" name="month" value="<c:out value='${param.month}'/>">
	<input type="hidden" name="day" value="<c:out value='${param.day}'/>">
	<input type="hidden" name="flag" value="1"> <input type="hidden" name="id" value="<c:out value='${param.id}'/>">
	<p>内容：<br><textarea name="info" rows="4" cols="60"><c:out value="${param.info}"/></textarea></p>
	<p>提醒：<select name="status"><option value="0">到时提醒</option>
		<option value="1" ${param.status == '1' ? 'selected' : ''}>不提醒</option></select>
		时间 <input name="remindtime" value="<c:out value='${empty param.remindtime ? "09:00:00" : param.remindtime}'/>"> (时:分:秒)</p>
	<button>保存</button>
</form>
<p>当天的日程：</p>
<ul id="day"></ul>
<p><a href="${ctx}/jhrc/add?year=<c:out value='${param.year}'/>&month=<c:out value='${param.month}'/>&day=<c:out value='${param.day}'/>&flag=1">返回</a></p>
<script>
function show(res) {
	var ul = document.getElementById('day');
	ul.innerHTML = '';
	(res.attrs.list || []).forEach(function(g) {
		var li = document.createElement('li');
		li.textContent = g.scheduleinfo + (g.remindtime ? '（' + g.remindtime + '提醒）' : '');
		ul.appendChild(li);
	});
}
var f = document.forms[0], xhr = new XMLHttpRequest();
xhr.open('GET', '${ctx}/jhrc/show?flag=1&year=' + f.year.value + '&month=' + f.month.value + '&day=' + f.day.value);
xhr.setRequestHeader('Accept', 'application/json');
xhr.onload = function() { show(JSON.parse(xhr.responseText)); };
xhr.send();
</script>
</body>
</html>
