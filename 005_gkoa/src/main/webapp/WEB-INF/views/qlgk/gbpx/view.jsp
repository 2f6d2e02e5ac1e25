<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>干部培训</title></head>
<body>
	<p>${menuPath}</p>
	<table border="1">
		<tr><th>学习内容</th><td>${gbpx.content}</td></tr>
		<tr><th>培训老师</th><td>${gbpx.teacher}</td></tr>
		<tr><th>下达日期</th><td><fmt:formatDate value="${gbpx.rdate}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
		<tr><th>地点</th><td>${gbpx.address}</td></tr>
		<tr><th>编写人员</th><td>${gbpx.author}</td></tr>
		<tr><th>附件</th><td><c:forEach items="${fjList}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a> </c:forEach></td></tr>
	</table>
	<p><a href="${ctx}/qlgk/gbpx/add?id=${gbpx.id}&menuId=${menuId}">修改</a> <a href="${ctx}/qlgk/gbpx/main?menuId=${menuId}">返回</a></p>
</body>
</html>
