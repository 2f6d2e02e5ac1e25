<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择办理规则</title>
</head>
<body>
	<c:set var="gz" value="${not empty gzflag ? gzflag : param.gzflag}"/>
	<h3>选择办理规则</h3>
	<div id="msg"></div>
	<p><label><input type="radio" name="blgz" value="1" ${gz != '2' ? 'checked' : ''}>单人（一人办理即完成）</label></p>
	<p><label><input type="radio" name="blgz" value="2" ${gz == '2' ? 'checked' : ''}>全部（所有人办理后完成）</label></p>
	<button type="button" onclick="ok()">确定</button>
	<script>
	function ok() {
		var v = document.querySelector('input[name=blgz]:checked').value;
		if (window.opener && window.opener.setBlgz) { window.opener.setBlgz(v); window.close(); }
		else { document.getElementById('msg').textContent = v; }
	}
	</script>
</body>
</html>
