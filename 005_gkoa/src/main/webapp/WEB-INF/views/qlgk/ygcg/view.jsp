<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>因公出国</title>
<%@ include file="../wf2.jspf"%>
</head>
<body>
<h3>因公出国</h3>
<p id="msg"></p>
<table border="1">
	<tr><th>申请人</th><td>${vo.appusername}</td><th>部门</th><td><c:out value="${vo.bm}"/></td></tr>
	<tr><th>同行人员</th><td><c:out value="${vo.colleague}"/></td><th>人数</th><td><c:out value="${vo.num}"/></td></tr>
	<tr><th>出国事由</th><td colspan="3"><c:out value="${vo.reason}"/></td></tr>
	<tr><th>交通工具</th><td><c:out value="${vo.transportation}"/></td><th>出访地点</th><td><c:out value="${vo.location}"/></td></tr>
	<tr><th>出发日期</th><td><fmt:formatDate value="${vo.begintime}" pattern="yyyy-MM-dd"/></td><th>返回日期</th><td><fmt:formatDate value="${vo.endtime}" pattern="yyyy-MM-dd"/></td></tr>
	<tr><th>部门负责人意见</th><td colspan="3">${vo.bmopinion}</td></tr>
	<tr><th>局长意见</th><td colspan="3">${vo.ldopinion}</td></tr>
	<tr><th>附件</th><td colspan="3"><c:forEach items="${acc}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}"><c:out value="${fj.name}"/></a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach></td></tr>
</table>
<%-- 登记环节（opflag为0）提交；审核环节（flag为2）填意见后通过或退回 --%>
<c:if test="${not empty taskId && (flag == '2' || opflag == 0)}">
<form id="wf" onsubmit="return false">
	<input type="hidden" name="id" value="${vo.id}"><input type="hidden" name="taskId" value="${taskId}"><input type="hidden" name="wfid" value="ygcg">
	<input type="hidden" name="step">
	<c:if test="${opflag == 0}"><a href="${ctx}/ygcg/edit?id=${vo.id}&rflag=${rflag}">修改</a></c:if>
	<p>${opflag == 1 ? '部门负责人意见' : opflag == 2 ? '局长意见' : '说明'} <textarea name="opStr" cols="60"></textarea></p>
	<button onclick="wfPass(this.form, '/ygcg')">${opflag == 0 ? '提交' : '通过'}</button> <c:if test="${opflag != 0}"><button onclick="wfBack(this.form, '/ygcg')">退回</button></c:if>
</form>
</c:if>
<p><a href="${ctx}/wf/task/hisWf?id=${vo.id}">办理历史</a> <a href="${ctx}/ygcg/main">返回</a></p>
</body>
</html>
