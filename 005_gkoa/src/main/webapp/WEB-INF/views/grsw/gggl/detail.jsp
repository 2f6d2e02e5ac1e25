<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>公告</title>
<%@ include file="../../qlgk/wf2.jspf"%>
</head>
<body>
<h3>公告拟稿</h3>
<p id="msg"></p>
<form onsubmit="return postForm(this, '${ctx}/dbgg/save', function(r) { location.href = '${ctx}/dbgg/view?rflag=0&id=' + r.attrs.id; })">
	<%-- id新建时也提交（空值）：save据提交的id是否为空判断新建并启动流程 --%>
	<input type="hidden" name="id" value="${op.id}">
	<input type="hidden" name="rflag" value="${rflag}"> <input type="hidden" name="accid" disabled>
	<p>标题 <input name="title" size="60" value="<c:out value='${op.title}'/>"></p>
	<p>内容<br><textarea name="content" rows="10" cols="80"><c:out value="${op.content}"/></textarea></p>
	<p>附件：<c:forEach items="${fjList}" var="fj"><span><a href="${ctx}/accessory/download?id=${fj.id}"><c:out value="${fj.name}"/></a>
		<a href="#" onclick="return postForm({elements: []}, '${ctx}/dbgg/delFile?id=${fj.id}', function() { location.reload(); })">删除</a></span> </c:forEach>
		<input type="file" onchange="this.form.accid.disabled = false; upload(this, '${ctx}/dbgg/saveFile?gggl=${op.id}', this.form)"></p>
	<button>保存</button> <a href="${ctx}${empty backurl ? '/dbgg/main' : backurl}">返回</a>
</form>
</body>
</html>
