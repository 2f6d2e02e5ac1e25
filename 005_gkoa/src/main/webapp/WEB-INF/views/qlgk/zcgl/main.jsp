<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>资产管理</title>
<script src="${ctx}/static/js/app.js"></script>
<script>
/* 行数据填入登记表单 */
function edit(tr) { for (var k in tr.dataset) { f.elements[k].value = tr.dataset[k]; } }
/* 资产名称联想（/zcgl/showZcTree） */
function lookup(q) {
	fetch('${ctx}/zcgl/showZcTree?q=' + encodeURIComponent(q)).then(function(r) { return r.json(); }).then(function(a) {
		var l = document.getElementById('zcnames'); l.innerHTML = '';
		a.forEach(function(o) { var op = document.createElement('option'); op.value = o.name; l.appendChild(op); });
	});
}
</script>
</head>
<body>
<p>${menuPath}</p>
<form id="q" method="get">
	<input type="hidden" name="menuId" value="${menuId}"> <input type="hidden" name="page" value="1">
	部门id（逗号分隔） <input name="bm" value="<c:out value='${bm}'/>">
	类别 <select name="zcfl"><option value="">全部</option>
		<c:forEach items="${zcfllist}" var="c"><option value="${c.code}" ${c.code == zcfl1 ? 'selected' : ''}>${c.text}</option></c:forEach></select>
	状态 <select name="zcstatus"><option value="">全部</option><option value="0" ${zcstatus == '0' ? 'selected' : ''}>正常</option>
		<option value="1" ${zcstatus == '1' ? 'selected' : ''}>报废</option></select>
	使用人 <input name="syuser" value="<c:out value='${syuser}'/>"> <button>查询</button>
</form>
<p id="msg"></p>
<form onsubmit="return false">
<table border="1">
	<tr><th></th><th>资产名称</th><th>编号</th><th>类别</th><th>规格型号</th><th>使用人</th><th>部门</th><th>购置日期</th><th>状态</th><th></th></tr>
	<c:forEach items="${list}" var="o">
	<fmt:formatDate value="${o.gzdate}" pattern="yyyy-MM-dd" var="gz"/>
	<tr data-id="${o.id}" data-zcname="<c:out value='${o.name}'/>" data-zcbh="<c:out value='${o.zcbh}'/>" data-zclb="${o.zcfl}"
		data-ggxh="<c:out value='${o.ggxh}'/>" data-saveuserid="${o.saveuserid}" data-saveusername="<c:out value='${o.saveusername}'/>"
		data-orgid="${o.orgid}" data-gzdate="${gz}">
		<td><input type="checkbox" name="ids" value="${o.id}"></td><td><c:out value="${o.name}"/></td><td><c:out value="${o.zcbh}"/></td>
		<td><c:forEach items="${zcfllist}" var="c"><c:if test="${c.code == o.zcfl}">${c.text}</c:if></c:forEach></td>
		<td><c:out value="${o.ggxh}"/></td><td><c:out value="${o.saveusername}"/></td><td><c:out value="${o.orgname}"/></td><td>${gz}</td>
		<td>${o.status == '1' ? '报废' : '正常'}</td>
		<td><a href="#" onclick="edit(this.parentNode.parentNode);return false">修改</a>
			<c:if test="${o.status != '1'}"><a href="#" onclick="return postForm({elements: []}, '${ctx}/zcgl/control?method=destroy&id=${o.id}', function() { q.submit(); })">报废</a></c:if></td></tr>
	</c:forEach>
</table>
<button onclick="postForm(this.form, '${ctx}/zcgl/delete', function() { q.submit(); })">删除</button>
</form>
<%@ include file="../../grsw/pager.jspf"%>
<h4>资产登记</h4>
<form id="f" onsubmit="return postForm(this, '${ctx}/zcgl/add', function() { q.submit(); })">
	<input type="hidden" name="id">
	<p>资产名称 <input name="zcname" list="zcnames" oninput="lookup(this.value)"><datalist id="zcnames"></datalist>
		编号 <input name="zcbh"> 类别 <select name="zclb"><c:forEach items="${zcfllist}" var="c"><option value="${c.code}">${c.text}</option></c:forEach></select>
		规格型号 <input name="ggxh"></p>
	<p>使用人id <input name="saveuserid"> 使用人 <input name="saveusername"> 部门id <input name="orgid">
		购置日期 <input type="date" name="gzdate"></p>
	<button>保存</button> <button type="reset">新登记</button>
</form>
</body>
</html>
