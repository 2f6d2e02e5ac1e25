<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>资产申购</title>
<%@ include file="../wf2.jspf"%>
<script>
/* 明细每列以一个参数提交：各值encodeURIComponent（处理方法逐值URL解码，值中的逗号为%2C）后以逗号连接，由Spring拆成数组；
   空值记为空格（单个空参数会绑定成空数组，空格拆分后去空白即为空串） */
function lines(form) {
	var els = [], cols = {};
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if (/^(zcnames|zcfls|ggxhs|zmjzs|zcsls)$/.test(e.name)) { (cols[e.name] = cols[e.name] || []).push(encodeURIComponent(e.value) || ' '); } else { els.push(e); }
	}
	for (var n in cols) { els.push({ name: n, value: cols[n].join(',') }); }
	return { elements: els };
}
</script>
</head>
<body>
<h3>资产购置申请单</h3>
<p>当前环节：${stepname}</p>
<p id="msg"></p>
<c:choose>
<c:when test="${method == 'add' || method == 'edit'}">
<form onsubmit="return postForm(lines(this), '${ctx}/zcsg/save', function(r) { location.href = '${ctx}/zcsg/edit?method=view&id=' + r.attrs.eid; })">
	<c:if test="${not empty record.id}"><input type="hidden" name="id" value="${record.id}"></c:if>
	<p>申请部门 ${empty record ? sqbm : record.sqbmname} 经办人 ${empty record ? jbr : record.jbr} 申请日期 ${sqrq}<fmt:formatDate value="${record.addDate}" pattern="yyyy-MM-dd"/></p>
	<p>预算总额 <input name="ysze" value="<c:out value='${record.ysze}'/>"></p>
	<p>购置原因 <textarea name="gzreason" cols="60"><c:out value="${record.gzreason}"/></textarea></p>
	<table border="1" id="lines">
		<tr><th>资产名称</th><th>分类</th><th>规格型号</th><th>总金额</th><th>数量</th></tr>
		<c:forEach items="${empty zcsgslList ? [null] : zcsgslList}" var="l">
		<tr><td><input name="zcnames" value="<c:out value='${l.zcname}'/>"></td>
			<td><select name="zcfls"><c:forEach items="${zcfllist}" var="c"><option value="${c.code}" ${c.code == l.zcfl ? 'selected' : ''}>${c.text}</option></c:forEach></select></td>
			<td><input name="ggxhs" value="<c:out value='${l.ggxh}'/>"></td><td><input name="zmjzs" size="8" value="<c:out value='${l.zmjz}'/>"></td>
			<td><input name="zcsls" size="4" value="${l.zcsl}"></td></tr>
		</c:forEach>
	</table>
	<button type="button" onclick="var t = document.getElementById('lines'), r = t.rows[1].cloneNode(true); t.tBodies[0].appendChild(r)">加一行</button>
	<button>保存</button>
</form>
</c:when>
<c:otherwise>
<table border="1">
	<tr><th>申请部门</th><td>${record.sqbmname}</td><th>经办人</th><td><c:out value="${record.jbr}"/></td><th>预算总额</th><td><c:out value="${record.ysze}"/></td></tr>
	<tr><th>购置原因</th><td colspan="5"><c:out value="${record.gzreason}"/></td></tr>
	<tr><th>科室审核</th><td colspan="5"><c:out value="${record.kssh}"/></td></tr>
	<tr><th>财务部门审核</th><td colspan="5"><c:out value="${record.cwbsh}"/></td></tr>
	<tr><th>资产部门审核</th><td colspan="5"><c:out value="${record.zcbsh}"/></td></tr>
	<tr><th>局领导审批</th><td colspan="5"><c:out value="${record.jldsh}"/></td></tr>
</table>
<table border="1">
	<tr><th>资产编号</th><th>资产名称</th><th>分类</th><th>规格型号</th><th>总金额</th></tr>
	<c:forEach items="${zcglList}" var="z">
	<tr><td><c:out value="${z.zcbh}"/></td><td><c:out value="${z.name}"/></td>
		<td><c:forEach items="${zcfllist}" var="c"><c:if test="${c.code == z.zcfl}">${c.text}</c:if></c:forEach></td>
		<td><c:out value="${z.ggxh}"/></td><td><c:out value="${z.zmjz}"/></td></tr>
	</c:forEach>
</table>
</c:otherwise>
</c:choose>
<c:if test="${method == 'workflow' && not empty taskid}">
<form id="wf" onsubmit="return false">
	<input type="hidden" name="id" value="${record.id}"><input type="hidden" name="taskId" value="${taskid}"><input type="hidden" name="wfid" value="zcsg">
	<input type="hidden" name="step" value="${stepname}">
	<c:if test="${flag == 1}"><a href="${ctx}/zcsg/edit?id=${record.id}&method=edit">修改</a></c:if>
	<p>${flag == 1 ? '购置原因' : '审核意见'} <textarea name="zy" cols="60"><c:if test="${flag == 1}"><c:out value="${record.gzreason}"/></c:if></textarea></p>
	<button onclick="wfPass(this.form, '/zcsg')">通过</button> <c:if test="${flag != 1}"><button onclick="wfBack(this.form, '/zcsg')">退回</button></c:if>
</form>
</c:if>
<p><a href="${ctx}/wf/task/hisWf?id=${record.id}">办理历史</a> <a href="${ctx}/zcsg/main">返回</a></p>
</body>
</html>
