<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>个人信息</title>
</head>
<body>
<p>${menuPath}</p>
<p><img id="photo" src="${ctx}/grxx/getimg?pid=${grxxEntity.id}" width="120" alt="照片"></p>
<table border="1">
	<tr><th>用户名</th><td>${user.uname}</td></tr>
	<tr><th>姓名</th><td><c:out value="${empty grxxEntity.name ? user.name : grxxEntity.name}"/></td></tr>
	<tr><th>部门</th><td><c:out value="${empty grxxEntity.department ? user.orgName : grxxEntity.department}"/></td></tr>
	<tr><th>单位</th><td>${jg}</td></tr>
</table>
<%-- 看本人信息（无pid）时可修改和上传照片；canPwd为2时可改密码 --%>
<c:if test="${empty pid}">
<p><a href="${ctx}/grxx/main?flag=2">修改个人信息</a></p>
<p id="msg"></p>
<form id="up" onsubmit="return false">
	<input type="hidden" name="ssid" value="${grxxEntity.id}">
	照片（jpg、jpeg、png，不超过1M）：<input type="file" name="file"> <button onclick="upload()">上传</button>
</form>
<script>
function upload() {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', '${ctx}/grxx/upload');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() {
		var res = JSON.parse(xhr.responseText), f = document.getElementById('up');
		document.getElementById('msg').textContent = res.success ? '上传成功' : res.attrs.msg;
		f.ssid.value = res.attrs.pid || '';
		document.getElementById('photo').src = '${ctx}/grxx/getimg?pid=' + f.ssid.value + '&t=' + new Date().getTime();
	};
	xhr.send(new FormData(document.getElementById('up')));
}
</script>
</c:if>
<c:if test="${canPwd == '2'}"><p><a href="${ctx}/grxx/editPwd">修改密码</a></p></c:if>
</body>
</html>
