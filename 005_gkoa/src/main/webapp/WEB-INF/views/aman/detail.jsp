<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>环节配置</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<h3>环节配置：<c:out value="${wf.processName} - ${wf.taskName}"/></h3>
	<div id="msg"></div>
	<form id="f" onsubmit="return save(this)">
		<c:if test="${not empty wf.id}"><input type="hidden" name="id" value="${wf.id}"></c:if>
		<input type="hidden" name="processKey" value="<c:out value='${wf.processKey}'/>">
		<input type="hidden" name="processName" value="<c:out value='${wf.processName}'/>">
		<input type="hidden" name="taskKey" value="<c:out value='${wf.taskKey}'/>">
		<input type="hidden" name="taskName" value="<c:out value='${wf.taskName}'/>">
		<input type="hidden" name="steps">
		<p>办理规则：<select name="blgz" id="blgz">
			<option value="1" ${wf.blgz == '1' ? 'selected' : ''}>单人</option><option value="2" ${wf.blgz == '2' ? 'selected' : ''}>全部</option>
		</select> <button type="button" onclick="pick('/workflow/chooseGz?gzflag=' + this.form.blgz.value)">选择</button></p>
		<p>环节类型：<select name="type">
			<option value="1" ${wf.type == '1' ? 'selected' : ''}>开始</option><option value="2" ${wf.type == '2' ? 'selected' : ''}>结束</option>
			<option value="3" ${empty wf.type || wf.type == '3' ? 'selected' : ''}>审批</option><option value="4" ${wf.type == '4' ? 'selected' : ''}>并行</option>
		</select></p>
		<p>可退回：<select name="sfkth"><option value="true">是</option><option value="false" ${wf.sfkth == false ? 'selected' : ''}>否</option></select></p>
		<p>排序：<input name="sortno" value="${wf.sortno}"> 备注：<input name="remark" value="<c:out value='${wf.remark}'/>"></p>
		<p>办理机构：<span id="orgs"><c:forEach items="${olist}" var="o"><label><input type="checkbox" name="orgs" value="${o.id}" checked>${o.name}</label> </c:forEach></span>
			<button type="button" onclick="pick('/workflow/orgTree?orgs=' + ids('orgs'))">选择</button></p>
		<p>办理角色：<span id="roles"><c:forEach items="${rlist}" var="r"><label><input type="checkbox" name="roles" value="${r.id}" checked>${r.name}</label> </c:forEach></span>
			<button type="button" onclick="pick('/workflow/roleTree?roles=' + ids('roles'))">选择</button></p>
		<p>办理人员：<span id="users"><c:forEach items="${ulist}" var="u"><label><input type="checkbox" name="users" value="${u.id}" checked>${u.name}</label> </c:forEach></span>
			<button type="button" onclick="pick('/workflow/userTree?users=' + ids('users'))">选择</button></p>
		<p>下一环节：<span id="nextShow"></span> <button type="button" onclick="pickSteps('')">选择</button></p>
		<p>默认下一环节：<span id="defShow"></span> <button type="button" onclick="pickSteps('1')">选择</button></p>
		<input type="hidden" id="nnameid" value="<c:out value='${nnameid}'/>"><input type="hidden" id="nextName" value="<c:out value='${nextName}'/>">
		<input type="hidden" id="ynextid" value="<c:out value='${ynextid}'/>">
		<input type="submit" value="保存">
	</form>
	<c:url var="back" value="/wf/wfConfig/list"><c:param name="processKey" value="${wf.processKey}"/><c:param name="processKeyName" value="${wf.processName}"/></c:url>
	<a href="${back}">返回</a>
	<script>
	var ctx = '${ctx}', f = document.getElementById('f');
	var next = [], def = [];
	function split(id) { var v = document.getElementById(id).value; return v ? v.split(',') : []; }
	split('nnameid').forEach(function(k, i) { next.push({ id: k, text: split('nextName')[i] }); });
	def = split('ynextid');
	function show() {
		document.getElementById('nextShow').textContent = next.map(function(s) { return s.text; }).join(',');
		document.getElementById('defShow').textContent = next.filter(function(s) { return def.indexOf(s.id) >= 0; }).map(function(s) { return s.text; }).join(',');
	}
	show();
	function ids(name) {
		var r = [];
		document.querySelectorAll('#' + name + ' input:checked').forEach(function(e) { r.push(e.value); });
		return r.join(',');
	}
	function pick(url) { window.open(ctx + url); }
	function pickSteps(mrflag) {
		var keys = mrflag ? def : next.map(function(s) { return s.id; });
		pick('/workflow/checkNextNode?wfid=' + f.processKey.value + '&mrflag=' + mrflag + '&id=' + (f.elements.id ? f.elements.id.value : '')
			+ (keys.length ? keys.map(function(k) { return '&stepids=' + k; }).join('') : '&stepids='));
	}
	/* 选择页面回填：机构、角色、人员 */
	function setPicked(name, items) {
		var span = document.getElementById(name);
		span.innerHTML = '';
		items.forEach(function(it) {
			var l = document.createElement('label'), c = document.createElement('input');
			c.type = 'checkbox'; c.name = name; c.value = it.id; c.checked = true;
			l.appendChild(c); l.appendChild(document.createTextNode(it.text + ' '));
			span.appendChild(l);
		});
	}
	/* 选择页面回填：下一环节（mrflag为空）或默认下一环节 */
	function setSteps(items, mrflag) {
		if (mrflag) { def = items.map(function(s) { return s.id; }); } else { next = items; }
		show();
	}
	function setBlgz(v) { f.blgz.value = v; }
	function save(form) {
		form.steps.value = JSON.stringify(next.map(function(s) { return s.id + ',' + s.text + ',' + (def.indexOf(s.id) >= 0 ? 'Y' : 'N'); }));
		return postForm(form, ctx + '/wf/wfConfig/save', function() { location.href = '${back}'; });
	}
	</script>
</body>
</html>
