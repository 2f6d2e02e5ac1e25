<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>我的文档</title>
</head>
<body>
	<p>${menuPath}</p>
	<form action="${ctx}/sqwd/main" method="post">
		<input type="hidden" name="menuId" value="${menuId}">
		名称：<input name="name" value="${filevo.name}">
		状态：<select name="status"><option value="">全部</option>
			<option value="1" ${filevo.status == '1' ? 'selected' : ''}>正常</option>
			<option value="0" ${filevo.status == '0' ? 'selected' : ''}>锁定</option></select>
		上传日期：<input type="date" name="addTimeStart" value="${filevo.addTimeStart}"> 至 <input type="date" name="addTimeEnd" value="${filevo.addTimeEnd}">
		页码：<input name="page" value="${page}" size="3">
		<input type="submit" value="查询">
	</form>
	<table border="1">
		<tr><th>名称</th><th>类型</th><th>大小</th><th>版本</th><th>状态</th><th>上传日期</th></tr>
		<c:forEach var="f" items="${list}">
		<tr>
			<td><a href="${ctx}/sqwd/singleFile?id=${f.id}&path=sqwd">${f.name}</a></td><td>${f.filetype}</td><td>${f.filesize}</td><td>${f.verid}</td>
			<td>${f.status == '0' ? '锁定' : '正常'}</td><td><fmt:formatDate value="${f.addDate}" pattern="yyyy-MM-dd HH:mm"/></td>
		</tr>
		</c:forEach>
	</table>
	<p>共${total}条，第${page}/${totalPages}页</p>
</body>
</html>
