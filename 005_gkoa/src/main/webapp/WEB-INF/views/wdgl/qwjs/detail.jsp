<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>全文检索</title>
</head>
<body>
	<p>${menuPath}</p>
	<form action="${ctx}/qwjs/main" method="post">
		<input type="hidden" name="menuId" value="${menuId}">
		关键字：<input name="name" value="${name}"><input type="submit" value="检索">
	</form>
	<p>“${name}”的检索结果：${list.size()}个文档</p>
	<table border="1">
		<tr><th>名称</th><th>类型</th><th>大小</th><th>版本</th><th>上传日期</th></tr>
		<c:forEach var="f" items="${list}">
		<tr>
			<td><a href="${ctx}/sqwd/singleFile?id=${f.id}&path=qwjs">${f.name}</a></td><td>${f.filetype}</td><td>${f.filesize}</td><td>${f.verid}</td>
			<td><fmt:formatDate value="${f.addDate}" pattern="yyyy-MM-dd HH:mm"/></td>
		</tr>
		</c:forEach>
	</table>
</body>
</html>
