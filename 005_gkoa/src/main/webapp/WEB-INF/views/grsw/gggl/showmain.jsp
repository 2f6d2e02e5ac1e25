<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- /gggl/main（发给我的公告）和/dbgg/showmain（全部已发布公告）共用 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>公告</title>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	标题 <input name="title" value="<c:out value='${title}'/>">
	发布日期 <input type="date" name="sendtimeStart" value="${sendtimeStart}">至<input type="date" name="sendtimeEnd" value="${sendtimeEnd}">
	<button>查询</button> <a href="${ctx}/gggl/main">发给我的公告</a> <a href="${ctx}/dbgg/showmain">全部公告</a>
</form>
<table border="1">
	<tr><th>标题</th><th>拟稿人</th><th>发布日期</th></tr>
	<c:forEach items="${list}" var="o">
	<tr><td><a href="${ctx}/dbgg/view?id=${o.id}"><c:out value="${o.title}"/></a></td><td><c:out value="${o.senduser}"/></td>
		<td><fmt:formatDate value="${o.sendDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</c:forEach>
</table>
<%@ include file="../pager.jspf"%>
</body>
</html>
