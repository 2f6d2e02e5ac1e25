<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>标注文档</title>
</head>
<body>
	<p>${menuPath}</p>
	<form action="${ctx}/bzwd/main" method="post">
		<input type="hidden" name="menuId" value="${menuId}">
		文件名：<input name="filename" value="${fileLableVo.filename}">
		状态：<select name="filestatus"><option value="">全部</option>
			<option value="1" ${fileLableVo.filestatus == '1' ? 'selected' : ''}>正常</option>
			<option value="0" ${fileLableVo.filestatus == '0' ? 'selected' : ''}>锁定</option></select>
		标注日期：<input type="date" name="addTimeStart" value="${fileLableVo.addTimeStart}"> 至 <input type="date" name="addTimeEnd" value="${fileLableVo.addTimeEnd}">
		页码：<input name="page" value="${page}" size="3">
		<input type="submit" value="查询">
	</form>
	<table border="1">
		<tr><th>文件名</th><th>类型</th><th>大小</th><th>版本</th><th>状态</th><th>标注日期</th></tr>
		<c:forEach var="l" items="${list}">
		<tr>
			<td><a href="${ctx}/sqwd/singleFile?id=${l.fileid}&path=bzwd">${empty l.filename ? l.fileid : l.filename}</a></td><td>${l.filetype}</td><td>${l.filesize}</td><td>${l.verid}</td>
			<td>${l.filestatus == '0' ? '锁定' : (l.filestatus == '1' ? '正常' : '')}</td><td><fmt:formatDate value="${l.addDate}" pattern="yyyy-MM-dd HH:mm"/></td>
		</tr>
		</c:forEach>
	</table>
	<p>共${total}条，第${page}/${totalPages}页</p>
</body>
</html>
