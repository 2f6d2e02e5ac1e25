<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>公告</title>
<%@ include file="../../qlgk/wf2.jspf"%>
</head>
<body>
<h3><c:out value="${op.title}"/></h3>
<p id="msg"></p>
<p>拟稿人 <c:out value="${op.senduser}"/> 发布日期 <fmt:formatDate value="${op.sendDate}" pattern="yyyy-MM-dd HH:mm"/></p>
<div style="white-space: pre-wrap"><c:out value="${op.content}"/></div>
<p>附件：<c:forEach items="${fjList}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}"><c:out value="${fj.name}"/></a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach></p>
<%-- 拟稿环节（flag不为2）的经办人提交；综合科审核环节（opflag为1）通过即办结，或退回 --%>
<c:if test="${not empty taskId && (flag == '2' || rflag == '0')}">
<form id="wf" onsubmit="return false">
	<input type="hidden" name="id" value="${op.id}"><input type="hidden" name="taskId" value="${taskId}"><input type="hidden" name="wfid" value="gggl">
	<input type="hidden" name="step">
	<c:if test="${opflag == 0}"><a href="${ctx}/dbgg/edit?id=${op.id}&rflag=0">修改</a></c:if>
	<p>意见 <textarea name="opStr" cols="60"></textarea></p>
	<button onclick="wfPass(this.form, '/dbgg')">${opflag == 1 ? '通过' : '提交'}</button> <c:if test="${opflag == 1}"><button onclick="wfBack(this.form, '/dbgg')">退回</button></c:if>
</form>
</c:if>
<p><a href="${ctx}/wf/task/hisWf?id=${op.id}">办理历史</a> <a href="${ctx}${empty backurl ? '/gggl/main' : backurl}">返回</a></p>
</body>
</html>
