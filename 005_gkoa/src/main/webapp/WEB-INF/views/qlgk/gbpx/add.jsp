<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>干部培训</title><script src="${ctx}/static/js/app.js"></script><script src="${ctx}/static/js/qlgk.js"></script></head>
<body>
	<p>${menuPath}</p>
	<form id="f" onsubmit="return saveForm(this, '${ctx}/qlgk/gbpx/save', function(r) { location.href = '${ctx}/qlgk/gbpx/view?menuId=${menuId}&id=' + r.attrs.gbpxid; })">
		<input type="hidden" name="id" value="${gbpx.id}"><input type="hidden" name="accid">
		<p>学习内容<textarea name="content">${gbpx.content}</textarea></p>
		<p>培训老师<input name="teacher" value="${gbpx.teacher}"></p>
		<p>下达日期<input name="rdatestr" value="<fmt:formatDate value="${gbpx.rdate}" pattern="yyyy-MM-dd HH:mm:ss"/>" placeholder="yyyy-MM-dd HH:mm:ss"></p>
		<p>地点<input name="address" value="${gbpx.address}"></p>
		<p>编写人员 ${user}</p>
		<p>附件<input type="file" onchange="upload(this, '${ctx}/qlgk/gbpx/saveFile?gbpxfj=${gbpx.id}', this.form)"></p>
		<p><input type="submit" value="保存"> <a href="${ctx}/qlgk/gbpx/main?menuId=${menuId}">返回</a> <span id="msg"></span></p>
	</form>
	<c:forEach items="${fjList}" var="fj">
		<form onsubmit="return postForm(this, '${ctx}/qlgk/gbpx/delFile', function() { location.reload(); })">
			<a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a><input type="hidden" name="id" value="${fj.id}"><input type="submit" value="删除附件">
		</form>
	</c:forEach>
</body>
</html>
