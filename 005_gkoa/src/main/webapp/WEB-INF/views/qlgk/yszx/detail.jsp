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
<h3>预算执行登记</h3>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/yszx/save', function(r) { location.href = '${ctx}/yszx/view?id=' + r.attrs.id; })">
	<c:if test="${not empty vo.id}"><input type="hidden" name="id" value="${vo.id}"></c:if>
	<input type="hidden" name="rflag" value="${rflag}"><input type="hidden" name="accid" disabled>
	<p>标题 <input name="title" size="60" value="<c:out value='${vo.title}'/>"></p>
	<p>事由 <textarea name="reason" cols="60"><c:out value="${vo.reason}"/></textarea></p>
	<p>附件：<c:forEach items="${acc}" var="fj"><span><a href="${ctx}/accessory/download?id=${fj.id}"><c:out value="${fj.name}"/></a>
		<a href="#" onclick="return postForm({elements: []}, '${ctx}/yszx/delFile?id=${fj.id}', function() { location.reload(); })">删除</a></span> </c:forEach>
		<input type="file" onchange="this.form.accid.disabled = false; upload(this, '${ctx}/yszx/saveFile?yszx=${vo.id}', this.form)"></p>
	<button>保存</button> <a href="${ctx}/yszx/main">返回</a>
</form>
</body>
</html>
