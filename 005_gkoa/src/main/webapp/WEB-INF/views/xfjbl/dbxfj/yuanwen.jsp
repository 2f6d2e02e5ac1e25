<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 信访件附件（sstype xfjbl）：上传（/dbxfj/saveFile）、下载、删除 --%>
<h3>附件</h3>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>名称</th><th>大小（KB）</th><th>上传时间</th></tr>
	<c:forEach items="${filelist}" var="a">
	<tr><td><input type="checkbox" name="ids" value="${a.id}"></td>
		<td><a href="${ctx}/accessory/download?id=${a.id}"><c:out value="${a.name}.${a.suffix}"/></a> <a href="javascript:viewpdf('${ctx}', '${a.id}')">预览</a></td><td>${a.wjdxKb}</td>
		<td><fmt:formatDate value="${a.addDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, ctx + '/accessory/delete', function() { location.reload(); })">删除</button>
</form>
<form onsubmit="return upload(this)">
	<input type="hidden" name="ssid" value="${fn:escapeXml(ssid)}"> <input type="hidden" name="method" value="${fn:escapeXml(method)}">
	<input type="file" name="file" required> <button>上传</button>
</form>
<%@ include file="/WEB-INF/views/grsw/pager.jspf"%>
<p><a href="${ctx}/dbxfj/edit?id=${fn:escapeXml(ssid)}&method=${fn:escapeXml(method)}">返回</a></p>
<script>
function upload(f) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + '/dbxfj/saveFile');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { var r = JSON.parse(xhr.responseText); if (r.success) { location.reload(); } else { document.getElementById('msg').textContent = r.message; } };
	xhr.send(new FormData(f));
	return false;
}
</script>
</body>
</html>
