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
<h3>因公出国登记</h3>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/ygcg/save', function(r) { location.href = '${ctx}/ygcg/view?id=' + r.attrs.id; })">
	<c:if test="${not empty vo.id}"><input type="hidden" name="id" value="${vo.id}"></c:if>
	<input type="hidden" name="appuserid" value="${vo.appuserid}"><input type="hidden" name="rflag" value="${rflag}">
	<input type="hidden" name="accid" disabled>
	<p>申请人 ${vo.appusername} 部门 <input name="bm" value="<c:out value='${vo.bm}'/>"></p>
	<p>同行人员 <input name="colleague" value="<c:out value='${vo.colleague}'/>"> 人数 <input name="num" size="4" value="<c:out value='${vo.num}'/>"></p>
	<p>出国事由 <textarea name="reason" cols="60"><c:out value="${vo.reason}"/></textarea></p>
	<p>交通工具 <input name="transportation" value="<c:out value='${vo.transportation}'/>"> 出访地点 <input name="location" value="<c:out value='${vo.location}'/>"></p>
	<p>出发日期 <input type="date" name="beginTimeStr" value="<fmt:formatDate value='${vo.begintime}' pattern='yyyy-MM-dd'/>">
		返回日期 <input type="date" name="endTimeStr" value="<fmt:formatDate value='${vo.endtime}' pattern='yyyy-MM-dd'/>"></p>
	<p>附件：<c:forEach items="${acc}" var="fj"><span><a href="${ctx}/accessory/download?id=${fj.id}"><c:out value="${fj.name}"/></a>
		<a href="#" onclick="return postForm({elements: []}, '${ctx}/ygcg/delFile?id=${fj.id}', function() { location.reload(); })">删除</a></span> </c:forEach>
		<input type="file" onchange="this.form.accid.disabled = false; upload(this, '${ctx}/ygcg/saveFile?ygcg=${vo.id}', this.form)"></p>
	<button>保存</button> <a href="${ctx}/ygcg/main">返回</a>
</form>
</body>
</html>
