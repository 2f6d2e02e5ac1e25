<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文原文</title>
<script src="${ctx}/static/js/app.js"></script>
<script>var save = '/dbsw/saveFile';</script>
</head>
<body>
<h3>收文原文（${vosize}）</h3>
<%@ include file="../files.jspf"%>
</body>
</html>
