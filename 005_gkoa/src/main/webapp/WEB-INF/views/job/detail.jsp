<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>定时任务</title>
<script src="${pageContext.request.contextPath}/static/js/app.js"></script>
</head>
<body>
	<p><a href="main">返回列表</a></p>
	<p id="msg"></p>
	<%-- 时间格式yyyy-MM-dd HH:mm:ss；有cron表达式时按cron，否则从开始时间起、循环时每隔若干秒 --%>
	<form onsubmit="return postForm(this, 'save')">
		<input type="hidden" name="id" value="${record.id}">
		<p>描述 <input name="disp" value="${record.disp}" size="40"></p>
		<p>类 <input name="clazz" value="${record.clazz}" size="40"></p>
		<p>cron表达式 <input name="cronExpression" value="${record.cronExpression}"></p>
		<p>开始时间 <input name="startTime" value="<fmt:formatDate value="${record.startTime}" pattern="yyyy-MM-dd HH:mm:ss"/>"></p>
		<p>循环 <select name="circle"><option value="1" ${record.circle ? 'selected' : ''}>是</option><option value="0" ${record.circle ? '' : 'selected'}>否</option></select>
			间隔（秒） <input name="interval" value="${empty record ? 0 : record.interval}"></p>
		<p>参数 <input name="param" value="${record.param}"></p>
		<p>状态 <input name="status" value="${record.status}"> 结果 <input name="result" value="${record.result}"></p>
		<p>创建时间 <input name="createTime" value="<fmt:formatDate value="${record.createTime}" pattern="yyyy-MM-dd HH:mm:ss"/>">
			最近结束 <input name="endTime" value="<fmt:formatDate value="${record.endTime}" pattern="yyyy-MM-dd HH:mm:ss"/>"></p>
		<button type="submit">保存</button>
	</form>
</body>
</html>
