<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>干部选拔</title><script src="${ctx}/static/js/app.js"></script><script src="${ctx}/static/js/qlgk.js"></script></head>
<body>
	<form onsubmit="return saveForm(this, '${ctx}/gbxb/save', function(r) { location.href = '${ctx}/gbxb/view?rflag=1&id=' + r.attrs.id; })">
		<input type="hidden" name="id" value="${gbxb.id}"><input type="hidden" name="rflag" value="${rflag}"><input type="hidden" name="accid">
		<p>公示标题<input name="gstitle" value="${gbxb.gstitle}" size="60"></p>
		<p>公示摘要<textarea name="gssum">${gbxb.gssum}</textarea></p>
		<p>任职文件标题<input name="wjtitle" value="${gbxb.wjtitle}" size="60"></p>
		<p>任职文件摘要<textarea name="wjsum">${gbxb.wjsum}</textarea></p>
		<p>任前公示附件<input type="file" onchange="upload(this, '${ctx}/gbxb/saveFile?rqgbxb=${gbxb.id}&opflag=0', this.form)"></p>
		<p><input type="submit" value="保存${empty gbxb ? '并发起' : ''}"> <a href="${ctx}/gbxb/main">返回</a> <span id="msg"></span></p>
	</form>
	<c:forEach items="${acc}" var="fj">
		<form onsubmit="return postForm(this, '${ctx}/gbxb/delFile', function() { location.reload(); })">
			<a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a><input type="hidden" name="id" value="${fj.id}"><input type="submit" value="删除附件">
		</form>
	</c:forEach>
	<c:forEach items="${rzacc}" var="fj"><p>任职附件 <a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a></p></c:forEach>
</body>
</html>
