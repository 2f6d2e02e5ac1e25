<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>邮件</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<h3><c:out value="${mail.title}"/></h3>
<p>发件人：${mail.sendUserName}　发送时间：<fmt:formatDate value="${mail.sendDate}" pattern="yyyy-MM-dd HH:mm:ss"/></p>
<p>收件人：${mail.receiveUserName}</p>
<p>抄送人：${mail.ccUserName}</p>
<%-- 正文为富文本（回复、转发时引用原邮件的HTML） --%>
<div>${mail.content}</div>
<p>附件：<c:forEach items="${acc}" var="a"> <a href="${ctx}/accessory/download?id=${a.id}"><c:out value="${a.name}"/></a></c:forEach></p>
<p><a href="${ctx}/fjx/reply?id=${mail.id}">回复</a> <a href="${ctx}/fjx/forward?id=${mail.id}">转发</a> <a href="${ctx}/fjx/main">返回</a></p>
</body>
</html>
