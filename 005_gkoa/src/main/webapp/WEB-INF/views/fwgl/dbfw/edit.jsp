<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 编辑在办发文。保存时未提交的字段被置空，故各环节意见等原样随表单提交（空的不提交，仍存为空值而非''）；编号环节时文号已自动生成 --%>
<h3>编辑发文（当前环节：${stepname}）</h3>
<form onsubmit="return postForm(this, ctx + '/dbfw/save', function(r) { location.href = ctx + '/dbfw/view?id=' + r.attrs.eid; })">
	<input type="hidden" name="id" value="${record.id}">
	<p>文号：<input name="no" value="<c:out value='${record.no}'/>"></p>
<%@ include file="../fields.jspf"%>
	<c:forEach items="ngyj,bmhgyj,hqyj,qfyj,jdyj,pbyj,dyyj,fgldyj,wscl,bh,pb,dzgz,gd,sendfwstatus,sendusername,receveusernames,isgd,bhflag" var="f">
	<c:if test="${not empty record[f]}"><input type="hidden" name="${f}" value="${fn:escapeXml(record[f])}"></c:if></c:forEach>
	<button>保存</button> <a href="${ctx}/dbfw/view?id=${record.id}">返回</a>
</form>
</body>
</html>
