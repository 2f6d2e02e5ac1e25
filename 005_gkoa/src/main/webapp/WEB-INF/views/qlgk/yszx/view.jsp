<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>预算执行</title>
<%@ include file="../wf2.jspf"%>
</head>
<body>
<h3>预算执行</h3>
<p id="msg"></p>
<table border="1">
	<tr><th>标题</th><td><c:out value="${vo.title}"/></td></tr>
	<tr><th>事由</th><td><c:out value="${vo.reason}"/></td></tr>
	<tr><th>部门负责人意见</th><td>${vo.bmopinion}</td></tr>
	<tr><th>领导意见</th><td>${vo.ldopinion}</td></tr>
	<tr><th>厅务会议意见</th><td>${vo.twhopinion}</td></tr>
	<tr><th>下达计划意见</th><td>${vo.jhopinion}</td></tr>
	<tr><th>附件</th><td><c:forEach items="${acc}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}"><c:out value="${fj.name}"/></a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach></td></tr>
</table>
<%-- 登记环节（opflag为0）提交；审核环节（flag为2）填意见后通过或退回 --%>
<c:if test="${not empty taskId && (flag == '2' || opflag == 0)}">
<form id="wf" onsubmit="return false">
	<input type="hidden" name="id" value="${vo.id}"><input type="hidden" name="taskId" value="${taskId}"><input type="hidden" name="wfid" value="yszx">
	<input type="hidden" name="step">
	<c:if test="${opflag == 0}"><a href="${ctx}/yszx/edit?id=${vo.id}&rflag=${rflag}">修改</a></c:if>
	<p>${opflag == 0 ? '说明' : '意见'} <textarea name="opStr" cols="60"></textarea></p>
	<button onclick="wfPass(this.form, '/yszx')">${opflag == 0 ? '提交' : '通过'}</button> <c:if test="${opflag != 0}"><button onclick="wfBack(this.form, '/yszx')">退回</button></c:if>
</form>
</c:if>
<p><a href="${ctx}/wf/task/hisWf?id=${vo.id}">办理历史</a> <a href="${ctx}/yszx/main">返回</a></p>
</body>
</html>
