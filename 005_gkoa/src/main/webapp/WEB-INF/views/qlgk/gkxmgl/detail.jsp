<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>项目立项</title><script>var ctx = '${ctx}';</script><script src="${ctx}/static/js/app.js"></script><script src="${ctx}/static/js/qlgk.js"></script>
<script>
/* 先保存立项（新建时发起流程），再按返回的主键保存子项目表 */
function saveAll(form) {
	return saveForm(form, ctx + '/gkxmgl/save', function(r) {
		var rows = document.getElementById('projects').rows, list = [];
		for (var i = 1; i < rows.length; i++) {
			var o = { per_id: r.attrs.id }, inputs = rows[i].getElementsByTagName('input');
			for (var j = 0; j < inputs.length; j++) o[inputs[j].name] = inputs[j].value;
			if (o.project_name) list.push(o);
		}
		var p = document.getElementById('p');
		p.elements['id'].value = r.attrs.id;
		p.vo.value = encodeURIComponent(JSON.stringify(list));
		postForm(p, ctx + '/gkxmgl/saveProject', function() { location.href = ctx + '/gkxmgl/view?rflag=1&id=' + r.attrs.id; });
	});
}
function addRow() {
	var t = document.getElementById('projects'), r = t.rows[t.rows.length - 1].cloneNode(true), inputs = r.getElementsByTagName('input');
	for (var j = 0; j < inputs.length; j++) inputs[j].value = /fund/.test(inputs[j].name) ? '0' : '';
	t.tBodies[0].appendChild(r);
}
</script></head>
<body>
	<p>${menuPath}</p>
	<form id="f" onsubmit="return saveAll(this)">
		<input type="hidden" name="id" value="${vo.id}"><input type="hidden" name="rflag" value="${rflag}"><input type="hidden" name="accid">
		<input type="hidden" name="expert_opinion" value="<c:out value="${vo.expert_opinion}"/>">
		<c:if test="${not empty vo.establish_time}"><input type="hidden" name="establish_time" value="<fmt:formatDate value="${vo.establish_time}" pattern="yyyy/MM/dd HH:mm:ss"/>"></c:if>
		<p>标题<input name="title" value="${vo.title}" size="60"></p>
		<p>项目情况<textarea name="project_information">${vo.project_information}</textarea></p>
		<p>附件说明<input name="annex" value="${vo.annex}"></p>
		<p>财政补助（万元）<input name="financial_subsidy" value="${empty vo ? 0 : vo.financial_subsidy}"></p>
		<p>附件<input type="file" onchange="upload(this, ctx + '/gkxmgl/saveFile?gkxmgl=${vo.id}', this.form)"></p>
	</form>
	<table border="1" id="projects">
			<tr><th>项目名称</th><th>申报单位</th><th>项目负责人</th><th>预计开工</th><th>预计完工</th><th>总投资</th><th>申请资金</th></tr>
			<c:forEach items="${vo.projects}" var="p">
				<tr><td><input type="hidden" name="id" value="${p.id}"><input name="project_name" value="${p.project_name}"></td><td><input name="apply_company" value="${p.apply_company}"></td>
					<td><input name="project_loader" value="${p.project_loader}"></td>
					<td><input name="expected_start_time" value="<fmt:formatDate value="${p.expected_start_time}" pattern="yyyy-MM-dd"/>" placeholder="yyyy-MM-dd"></td>
					<td><input name="expected_end_time" value="<fmt:formatDate value="${p.expected_end_time}" pattern="yyyy-MM-dd"/>" placeholder="yyyy-MM-dd"></td>
					<td><input name="total_fund" value="${p.total_fund}"></td><td><input name="apply_fund" value="${p.apply_fund}"></td></tr>
			</c:forEach>
			<tr><td><input type="hidden" name="id"><input name="project_name"></td><td><input name="apply_company"></td><td><input name="project_loader"></td>
				<td><input name="expected_start_time" placeholder="yyyy-MM-dd"></td><td><input name="expected_end_time" placeholder="yyyy-MM-dd"></td>
				<td><input name="total_fund" value="0"></td><td><input name="apply_fund" value="0"></td></tr>
	</table>
	<p><input type="button" value="增加项目" onclick="addRow()"> <input type="button" value="保存${empty vo ? '并发起' : ''}" onclick="saveAll(document.getElementById('f'))">
		<a href="${ctx}/gkxmgl/main">返回</a> <span id="msg"></span></p>
	<form id="p"><input type="hidden" name="id"><input type="hidden" name="vo"></form>
	<c:forEach items="${acc}" var="fj">
		<form onsubmit="return postForm(this, ctx + '/gkxmgl/delFile', function() { location.reload(); })">
			<a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a><input type="hidden" name="id" value="${fj.id}"><input type="submit" value="删除附件">
		</form>
	</c:forEach>
</body>
</html>
