<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>操作文档</title>
</head>
<body>
	<p>${menuPath}</p>
	<form action="${ctx}/czwd/main" method="post">
		<input type="hidden" name="menuId" value="${menuId}">
		文件名：<input name="filename" value="${opvo.filename}">
		状态：<select name="filestatus"><option value="">全部</option>
			<option value="1" ${opvo.filestatus == '1' ? 'selected' : ''}>正常</option>
			<option value="0" ${opvo.filestatus == '0' ? 'selected' : ''}>锁定</option></select>
		操作日期：<input type="date" name="addTimeStart" value="${opvo.addTimeStart}"> 至 <input type="date" name="addTimeEnd" value="${opvo.addTimeEnd}">
		页码：<input name="page" value="${page}" size="3">
		<input type="submit" value="查询">
	</form>
	<table border="1">
		<tr><th>文件名</th><th>操作</th><th>说明</th><th>大小</th><th>版本</th><th>文件状态</th><th>操作日期</th></tr>
		<c:forEach var="o" items="${list}">
		<tr>
			<td><a href="${ctx}/sqwd/singleFile?id=${o.fileid}&path=czwd">${o.filename}</a></td><td>${o.oper_type}</td><td>${o.remarks}</td><td>${o.filesize}</td><td>${o.verid}</td>
			<td>${o.filestatus == '0' ? '锁定' : '正常'}</td><td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd HH:mm"/></td>
		</tr>
		</c:forEach>
	</table>
	<p>共${total}条，第${page}/${totalPages}页</p>
</body>
</html>
