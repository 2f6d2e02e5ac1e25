<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文附件</title>
<script src="${ctx}/static/js/app.js"></script>
<script>var save = '/dbsw/saveFjFile';</script>
</head>
<body>
<h3>收文附件 <c:out value="${stepname}"/></h3>
<p>原文：<c:choose><c:when test="${acsize == 1}"><a href="${ctx}/accessory/download?id=${acvo.id}"><c:out value="${acvo.name}.${acvo.suffix}"/></a></c:when>
	<c:otherwise><a href="${ctx}/dbsw/yedit?id=${ssid}&flag=${flag}&rflag=${rflag}">${acsize}个</a></c:otherwise></c:choose></p>
<%@ include file="../files.jspf"%>
</body>
</html>
