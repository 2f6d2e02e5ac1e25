<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- 个人常用意见：点选后写回打开本页的页面中名为field（默认yj）的意见框 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>常用意见</title>
</head>
<body>
	<ul>
		<c:forEach items="${codeList}" var="o">
			<li><a href="#" onclick="return use(this)"><c:out value="${o.name}"/></a></li>
		</c:forEach>
	</ul>
	<textarea id="yj" rows="4" cols="40"><c:out value="${yj}"/></textarea>
	<button onclick="ok()">确定</button>
	<script>
	function use(a) { document.getElementById('yj').value += a.textContent; return false; }
	function ok() {
		var w = window.opener || window.parent;
		var f = w.document.getElementsByName('${empty param.field ? "yj" : fn:escapeXml(param.field)}')[0];
		if (f) { f.value = document.getElementById('yj').value; }
		window.close();
	}
	</script>
</body>
</html>
