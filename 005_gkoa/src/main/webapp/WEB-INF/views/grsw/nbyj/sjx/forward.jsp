<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>转发</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<h3>转发邮件</h3>
<c:set var="treeTo" value="${ctx}/fyj/showUserTree"/>
<c:set var="treeCc" value="${ctx}/fyj/showUserTree"/>
<%-- 不带原邮件id提交，以免覆盖原邮件 --%>
<%@ include file="../mailForm.jspf"%>
</body>
</html>
