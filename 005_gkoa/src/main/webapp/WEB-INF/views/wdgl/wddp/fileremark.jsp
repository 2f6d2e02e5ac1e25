<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<%@ taglib prefix="g" uri="http://gkoa.xt.com/tags"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>备注</title>
</head>
<body>
	<p><a href="javascript:history.back()">返回</a></p>
	<table border="1">
		<tr><th>日期</th><th>备注</th></tr>
		<c:forEach var="r" items="${fileremarklist}">
		<tr><td><fmt:formatDate value="${r.addDate}" pattern="yyyy-MM-dd HH:mm"/></td><td title="${r.remarks}">${g:maxLengthStr(r.remarks, '50')}</td></tr>
		</c:forEach>
	</table>
	<p>共${total}条，第${page}/${totalPages}页
		<c:if test="${page < totalPages}"><a href="${ctx}/sqwd/fileremark?fileid=${fileid}&page=${page + 1}">下一页</a></c:if></p>
</body>
</html>
