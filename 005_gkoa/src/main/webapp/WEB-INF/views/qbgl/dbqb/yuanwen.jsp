<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 原文及附件：签报（/dbqb/yedit）和政务信息（/dbzw/yedit）共用，上传到打开本页的模块的saveFile --%>
<c:set var="m" value="${fn:substringBefore(fn:substringAfter(requestScope['javax.servlet.forward.servlet_path'], '/'), '/')}"/>
<h3>原文及附件</h3>
<form id="l" onsubmit="return false">
<table border="1">
	<tr><th></th><th>名称</th><th>大小（KB）</th><th>上传时间</th></tr>
	<c:forEach items="${filelist}" var="a">
	<tr><td><input type="checkbox" name="ids" value="${a.id}"></td>
		<td><a href="${ctx}/accessory/download?id=${a.id}"><c:out value="${a.name}.${a.suffix}"/></a> <a href="javascript:viewpdf('${ctx}', '${a.id}')">预览</a></td><td><c:out value="${a.wjdxKb}"/></td>
		<td><fmt:formatDate value="${a.addDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(l, ctx + '/accessory/delete', function() { location.reload(); })">删除</button>
</form>
<form id="up" onsubmit="return upload(this)">
	<input type="hidden" name="ssid" value="${ssid}"> <input type="hidden" name="flag" value="${flag}"> <input type="hidden" name="rflag" value="${rflag}">
	<input type="file" name="file" required> <button>上传</button>
</form>
<p><a href="${ctx}/${m}/view?id=${ssid}">返回</a></p>
<script>
function upload(f) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + '/${m}/saveFile');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { var r = JSON.parse(xhr.responseText); if (r.success) { location.reload(); } else { document.getElementById('msg').textContent = r.message; } };
	xhr.send(new FormData(f));
	return false;
}
</script>
</body>
</html>
