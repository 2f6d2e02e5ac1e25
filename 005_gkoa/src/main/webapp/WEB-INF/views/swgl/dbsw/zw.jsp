<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 正文：已有时下载、上传修改后的文件（/accessory/zwsave）；没有时从模板生成 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文正文</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<h3>正文 <c:out value="${stepname}"/></h3>
<p id="msg"></p>
<div id="has" style="display:none">
	<p><a id="dl"></a></p>
	<form id="up" onsubmit="return postFile(this, '${ctx}/accessory/zwsave')">
		<input type="hidden" name="fid"> <input type="file" name="file" required> <button>保存修改后的正文</button>
	</form>
</div>
<form id="gen" style="display:none" onsubmit="return postForm(this, '${ctx}/dbsw/zw', function() { location.reload(); })">
	<input type="hidden" name="id" value="${swid}">
	模板：<select name="tag"><c:forEach begin="1" end="9" var="i"><option>0${i}</option></c:forEach></select>
	<button>生成正文</button>
</form>
<p><a href="${ctx}/dbsw/view?id=${swid}&flag=${flag}&rflag=${rflag}">返回收文单</a></p>
<script>
var x = new XMLHttpRequest();
x.open('GET', '${ctx}/dbsw/iszwexist?id=${swid}');
x.setRequestHeader('Accept', 'application/json');
x.onload = function() {
	var r = JSON.parse(x.responseText);
	if (r.success) {
		var a = document.getElementById('dl');
		a.href = '${ctx}/accessory/download?id=' + r.attrs.fid;
		a.textContent = r.attrs.filename;
		document.getElementById('up').fid.value = r.attrs.fid;
		document.getElementById('has').style.display = '';
	} else {
		document.getElementById('gen').style.display = '';
	}
};
x.send();
</script>
</body>
</html>
