<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>年度预算</title>
<%@ include file="../wf2.jspf"%>
</head>
<body>
<h3>年度预算</h3>
<p>当前环节：${stepname}</p>
<p id="msg"></p>
<c:set var="editable" value="${method == 'add' || method == 'edit' || flag == 1}"/>
<form onsubmit="return postForm(this, '${ctx}/ndys/save', function(r) { location.href = '${ctx}/ndys/edit?method=edit&id=' + r.attrs.eid; })">
	<c:if test="${not empty record.id}"><input type="hidden" name="id" value="${record.id}"></c:if>
	<input type="hidden" name="accid" disabled>
	<p>标题 <input name="title" size="60" value="<c:out value='${record.title}'/>" ${editable ? '' : 'disabled'}></p>
	<p>预算内容 <textarea name="ysnd" cols="60" ${editable ? '' : 'disabled'}><c:out value="${record.ysnd}"/></textarea></p>
	<p>预算摘要 <textarea name="yszy" cols="60" ${editable ? '' : 'disabled'}><c:out value="${record.yszy}"/></textarea></p>
	<p>厅务会意见：<c:out value="${record.twhzy}"/></p>
	<p>财政厅意见：<c:out value="${record.cztzy}"/></p>
	<p>附件：<c:forEach items="${fjList}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}"><c:out value="${fj.name}"/></a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach>
		<c:if test="${editable}"><input type="file" onchange="this.form.accid.disabled = false; upload(this, '${ctx}/ndys/saveFile?ndys=${record.id}', this.form)"></c:if></p>
	<c:if test="${editable}"><button>保存</button></c:if>
</form>
<c:if test="${method == 'workflow' && not empty taskid}">
<form id="wf" onsubmit="return false">
	<input type="hidden" name="id" value="${record.id}"><input type="hidden" name="taskId" value="${taskid}"><input type="hidden" name="wfid" value="ndys">
	<input type="hidden" name="step" value="${stepname}">
	<p>${flag == 1 ? '预算摘要' : '意见'} <textarea name="zy" cols="60"><c:if test="${flag == 1}"><c:out value="${record.yszy}"/></c:if></textarea></p>
	<button onclick="wfPass(this.form, '/ndys')">通过</button> <c:if test="${flag != 1}"><button onclick="wfBack(this.form, '/ndys')">退回</button></c:if>
</form>
</c:if>
<p><a href="${ctx}/wf/task/hisWf?id=${record.id}">办理历史</a> <a href="${ctx}/ndys/main">返回</a></p>
</body>
</html>
