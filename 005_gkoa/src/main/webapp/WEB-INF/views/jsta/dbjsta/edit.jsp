<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 编辑在办提案。保存时未提交的字段被置空，故各环节意见原样随表单提交 --%>
<h3>编辑提案（当前环节：${stepname}）</h3>
<form onsubmit="return postForm(this, ctx + '/dbjsta/save', function(r) { location.href = ctx + '/dbjsta/view?id=' + r.attrs.eid; })">
	<input type="hidden" name="id" value="${record.id}">
	<p>文号：<input name="no" value="<c:out value='${record.no}'/>"></p>
<%@ include file="../fields.jspf"%>
	<c:forEach items="ngyj,bmhgyj,hqyj,qfyj,jdyj,pbyj,dyyj,fgldyj,wscl,bh,pb,dzgz,gd" var="f">
	<input type="hidden" name="${f}" value="${fn:escapeXml(record[f])}"></c:forEach>
	<button>保存</button> <a href="${ctx}/dbjsta/view?id=${record.id}">返回</a>
</form>
</body>
</html>
