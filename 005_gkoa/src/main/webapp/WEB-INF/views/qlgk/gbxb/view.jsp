<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>干部选拔</title><script>var ctx = '${ctx}';</script><script src="${ctx}/static/js/app.js"></script><script src="${ctx}/static/js/qlgk.js"></script></head>
<body>
	<table border="1">
		<tr><th>公示标题</th><td>${gbxb.gstitle}</td></tr>
		<tr><th>公示摘要</th><td>${gbxb.gssum}</td></tr>
		<tr><th>任职文件标题</th><td>${gbxb.wjtitle}</td></tr>
		<tr><th>任职文件摘要</th><td>${gbxb.wjsum}</td></tr>
		<tr><th>任前公示附件</th><td><c:forEach items="${acc}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach></td></tr>
		<tr><th>任职附件</th><td><c:forEach items="${rzacc}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach>
			<c:if test="${opflag == 1}"><form><input type="hidden" name="accid"><input type="file" onchange="upload(this, '${ctx}/gbxb/saveFile?rqgbxb=${gbxb.id}&opflag=1', this.form)"></form></c:if></td></tr>
	</table>
	<%-- 拟稿环节提交；其后环节只有待办人（flag为2）办理 --%>
	<c:if test="${not empty taskId && (flag == '2' || opflag == 0)}">
		<form id="wf">
			<input type="hidden" name="id" value="${gbxb.id}"><input type="hidden" name="taskId" value="${taskId}"><input type="hidden" name="wfid" value="gbxb">
			
			<c:if test="${flag != '2'}"><a href="${ctx}/gbxb/edit?id=${gbxb.id}&flag=${flag}&rflag=${rflag}">修改</a></c:if>
			<input type="button" value="通过" onclick="wfPass(this.form, '/gbxb')">
			<c:if test="${flag == '2'}"><input type="button" value="退回" onclick="wfBack(this.form, '/gbxb')"></c:if>
		</form>
	</c:if>
	<p><a href="${ctx}/wf/task/hisWf?id=${gbxb.id}">办理历史</a> <a href="${ctx}/gbxb/main">返回</a> <span id="msg"></span></p>
</body>
</html>
