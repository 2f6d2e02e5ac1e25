<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 查询时cx=1（保存查询条件），翻页时cx=0 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文查询</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="${page}"> <input type="hidden" name="cx" value="0">
	<%@ include file="../query.jspf"%>
	当前环节 <select name="dqhj"><option value="">全部</option>
		<c:forEach items="${fn:split('dj:登记,nb:拟办,fgldps:分管领导批示,ldps:领导批示,bl:办理,bmbl:部门办理,cb:承办,hb:会办,wscl:文书处理,gd:归档,完成:完成', ',')}" var="h">
		<c:set var="hk" value="${fn:substringBefore(h, ':')}"/><option value="${hk}" ${hk == dqhj ? 'selected' : ''}>${fn:substringAfter(h, ':')}</option></c:forEach></select>
	归档 <select name="isgd"><option value="">全部</option><option value="1" ${sw.isgd == '1' ? 'selected' : ''}>已归档</option>
		<option value="0" ${sw.isgd == '0' ? 'selected' : ''}>未归档</option></select>
	<button onclick="q.cx.value = 1; q.page.value = 1">查询</button>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>收文编号</th><th>来文文号</th><th>标题</th><th>来文单位</th><th>来文日期</th><th>状态</th><th></th></tr>
	<%@ include file="../rows.jspf"%>
</table>
<button onclick="gd(this.form)">归档到档案系统</button>
<script>
function gd(f) {
	var ids = [].map.call(f.querySelectorAll('input[name=ids]:checked'), function(e) { return e.value; });
	var g = document.createElement('form');
	g.innerHTML = '<input name="businesskeys">';
	g.businesskeys.value = ids.join(',');
	postForm(g, '${ctx}/dbsw/gd', function() { q.submit(); });
}
</script>
</form>
<%@ include file="../../grsw/pager.jspf"%>
</body>
</html>
