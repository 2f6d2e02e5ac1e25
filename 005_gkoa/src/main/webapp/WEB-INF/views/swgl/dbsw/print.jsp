<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 收文处理单打印 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文处理单</title>
</head>
<body>
<h3>收文处理单</h3>
<c:if test="${not empty stepname}"><p>当前环节：<c:out value="${stepname}"/></p></c:if>
<%@ include file="../fields.jspf"%>
<p><button onclick="window.print()">打印</button></p>
</body>
</html>
