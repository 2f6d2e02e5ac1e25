<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 发文附件（sstype fw）：上传、下载、删除 --%>
<h3>附件（当前环节：${stepname}）</h3>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>名称</th><th>大小（KB）</th><th>上传时间</th></tr>
	<c:forEach items="${list}" var="a">
	<tr><td><input type="checkbox" name="ids" value="${a.id}"></td>
		<td><a href="${ctx}/accessory/download?id=${a.id}"><c:out value="${a.name}.${a.suffix}"/></a> <a href="javascript:viewpdf('${ctx}', '${a.id}')">预览</a></td><td>${a.wjdxKb}</td>
		<td><fmt:formatDate value="${a.addDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, ctx + '/accessory/delete', function() { location.reload(); })">删除</button>
</form>
<form id="up" onsubmit="return upload(this)">
	<input type="hidden" name="ssid" value="${fwid}"> <input type="hidden" name="sstype" value="fw">
	<input type="file" name="file" required> <button>上传</button>
</form>
<p><a href="${ctx}/dbfw/view?id=${fwid}">返回</a></p>
<script>
function upload(f) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + '/accessory/upload');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { location.reload(); };
	xhr.send(new FormData(f));
	return false;
}
</script>
</body>
</html>
