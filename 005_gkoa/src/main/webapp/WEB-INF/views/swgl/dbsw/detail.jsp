<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 收文登记（新建：sw为SwVo、swnum为默认收文编号；修改：sw为SwEntity） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文登记</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<h3>收文登记 <c:out value="${stepname}"/></h3>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/dbsw/save', function(r) {
		location.href = '${ctx}/dbsw/view?id=' + r.attrs.id + '&rflag=' + r.attrs.rflag + '&cltype=' + r.attrs.cltype; })">
	<input type="hidden" name="id" value="${sw.id}"> <input type="hidden" name="rflag" value="${empty rflag ? '1' : rflag}">
	<p>收文编号：<input name="swnum" required value="<c:out value='${morenswnum == 1 ? swnum : sw.swnum}'/>"></p>
	<p>来文文号：<input name="no" size="40" value="<c:out value='${sw.no}'/>"></p>
	<p>标题：<input name="title" size="60" required value="<c:out value='${sw.title}'/>"></p>
	<p>来文单位：<input name="company" size="40" required list="dw" value="<c:out value='${sw.company}'/>">
		<datalist id="dw"><c:forEach items="${codeList}" var="d"><option value="<c:out value='${d.name}'/>"></c:forEach></datalist></p>
	<p>收文类型：<input name="swtype" list="sf" value="<c:out value='${sw.swtype}'/>">
		<datalist id="sf"><c:forEach items="${ty_sf}" var="d"><option value="<c:out value='${d.code}'/>"><c:out value="${d.text}"/></option></c:forEach></datalist></p>
	<p>来文日期：<input type="date" name="swdatestr" required
		value="<c:choose><c:when test='${morenswnum == 1}'>${fn:substring(sw.swdate, 0, 10)}</c:when><c:otherwise><fmt:formatDate value='${sw.swdate}' pattern='yyyy-MM-dd'/></c:otherwise></c:choose>"></p>
	<button>保存</button>
	<c:if test="${not empty sw.id}">
		<a href="${ctx}/dbsw/yedit?id=${sw.id}&flag=${flag}&rflag=${rflag}">原文（${acsize}）</a>
		<a href="${ctx}/dbsw/view?id=${sw.id}&rflag=${rflag}">收文单</a>
	</c:if>
	<a href="${ctx}/dbsw/main">返回</a>
</form>
</body>
</html>
