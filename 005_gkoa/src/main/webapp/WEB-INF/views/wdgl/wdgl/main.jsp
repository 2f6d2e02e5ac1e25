<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>文档库</title>
<script src="${ctx}/static/js/app.js"></script>
<script>
var ctx = '${ctx}', parentId = '${parentId}';
function reload() { location.reload(); }
function upload(form) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + '/wdgl/uploadFile');
	xhr.onload = function() { document.getElementById('msg').textContent = xhr.responseText; reload(); };
	xhr.send(new FormData(form));
	return false;
}
function download(sign, dfid, type) {
	var xhr = new XMLHttpRequest();
	xhr.open('GET', ctx + '/wdgl/proDownload?sign=' + sign + '&dfid=' + dfid);
	xhr.onload = function() {
		if (JSON.parse(xhr.responseText).attrs.flag) {
			location.href = ctx + '/wdgl/downloadFile?sign=' + sign + '&dfid=' + dfid + '&type=' + type + '&parentId=' + encodeURIComponent(parentId);
		} else { document.getElementById('msg').textContent = '您没有下载权限！'; }
	};
	xhr.send();
}
function preview(kind, dfid, type) {
	openCopy(ctx, ctx + '/wdgl/' + kind + '?dfid=' + dfid + '&type=' + type);
}
</script>
</head>
<body>
	<p>${menuPath}</p>
	<p id="path"><a href="${ctx}/wdgl/main">根目录</a></p>
	<script>
	(${empty sessionScope.rootjson ? "{rows:[]}" : sessionScope.rootjson}).rows.forEach(function(r) {
		var a = document.createElement('a');
		a.href = ctx + '/wdgl/main?parentId=' + encodeURIComponent(r.url) + '&root=' + r.no + '&id=' + r.id;
		a.textContent = r.name;
		document.getElementById('path').append(' / ', a);
	});
	</script>
	<p id="msg"></p>
	<form onsubmit="return postForm(this, ctx + '/wdgl/save', reload)">
		<input type="hidden" name="parentId" value="${parentId}"><input type="submit" value="新建文件夹">
	</form>
	<form onsubmit="return upload(this)">
		<input type="hidden" name="parentId" value="${parentId}"><input type="file" name="file" required><input type="submit" value="上传文件">
	</form>
	<table border="1">
		<tr><th>名称</th><th>类型</th><th>大小（字节）</th><th>操作</th></tr>
		<c:forEach var="d" items="${dirs}">
		<tr>
			<td><a href="${ctx}/wdgl/main?parentId=${parentId}${d.dirid}/&root=${root + 1}&id=${d.id}">${d.name}</a></td><td>文件夹</td><td></td>
			<td>
				<form onsubmit="return postForm(this, ctx + '/wdgl/rename', reload)">
					<input type="hidden" name="isDir" value="dir"><input type="hidden" name="id" value="${d.id}">
					<input type="hidden" name="upid" value="${d.dirid}"><input type="hidden" name="parentId" value="${parentId}">
					<input name="name" value="${d.name}"><input type="submit" value="重命名">
				</form>
				<c:if test="${empty d.id}"><form onsubmit="return postForm(this, ctx + '/wdgl/newDir', reload)">
					<input type="hidden" name="parentId" value="${parentId}"><input type="hidden" name="dirid" value="${d.dirid}"><input type="submit" value="登记">
				</form></c:if>
				<c:if test="${not empty d.id}"><a href="${ctx}/wdgl/setRole?sign=dir&id=${d.id}">权限</a></c:if>
				<a href="javascript:download('dir', '${d.dirid}', '')">下载ZIP</a>
				<form onsubmit="return confirm('删除文件夹及其全部内容？') && postForm(this, ctx + '/wdgl/delete', reload)">
					<input type="hidden" name="isDir" value="dir"><input type="hidden" name="parentId" value="${parentId}">
					<input type="hidden" name="linkid" value="${d.dirid}"><input type="submit" value="删除">
				</form>
			</td>
		</tr>
		</c:forEach>
		<c:forEach var="f" items="${files}">
		<tr>
			<td><c:choose><c:when test="${not empty f.id}"><a href="${ctx}/sqwd/singleFile?id=${f.id}&path=wdgl&parentId=${parentId}&root=${root}">${f.name}</a></c:when><c:otherwise>${f.name}</c:otherwise></c:choose></td>
			<td>${f.filetype}</td><td>${f.filesize}</td>
			<td>
				<form onsubmit="return postForm(this, ctx + '/wdgl/rename', reload)">
					<input type="hidden" name="isDir" value="file"><input type="hidden" name="id" value="${f.id}">
					<input type="hidden" name="upid" value="${f.fileid}"><input type="hidden" name="parentId" value="${parentId}">
					<input type="hidden" name="filetype" value="${f.filetype}"><input type="hidden" name="filesize" value="${f.filesize}">
					<input name="name" value="${f.name}"><input type="submit" value="重命名">
				</form>
				<c:if test="${empty f.id}"><form onsubmit="return postForm(this, ctx + '/wdgl/newFile', reload)">
					<input type="hidden" name="parentId" value="${parentId}"><input type="hidden" name="fileid" value="${f.fileid}">
					<input type="hidden" name="type" value="${f.filetype}"><input type="hidden" name="size" value="${f.filesize}"><input type="submit" value="登记">
				</form></c:if>
				<c:if test="${not empty f.id}"><a href="${ctx}/wdgl/setRole?sign=file&id=${f.id}">权限</a></c:if>
				<a href="javascript:download('file', '${f.fileid}', '${f.filetype}')">下载</a>
				<c:if test="${f.filetype == 'pdf'}"><a href="javascript:preview('viewpdf', '${f.fileid}', '${f.filetype}')">预览</a></c:if>
				<c:if test="${f.filetype == 'jpg' || f.filetype == 'png' || f.filetype == 'gif'}"><a href="javascript:preview('viewimg', '${f.fileid}', '${f.filetype}')">预览</a></c:if>
				<form onsubmit="return postForm(this, ctx + '/wdgl/delete', reload)">
					<input type="hidden" name="isDir" value="file"><input type="hidden" name="parentId" value="${parentId}"><input type="hidden" name="type" value="${f.filetype}">
					<input type="hidden" name="linkid" value="${f.fileid}"><input type="hidden" name="id" value="${f.id}"><input type="submit" value="删除">
				</form>
			</td>
		</tr>
		</c:forEach>
	</table>
</body>
</html>
