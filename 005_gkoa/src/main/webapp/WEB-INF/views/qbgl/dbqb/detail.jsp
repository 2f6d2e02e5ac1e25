<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 拟稿（无id）或编辑签报；编号环节打开时编号已按拟稿部门自动生成，保存后生效 --%>
<h3>签报${empty qb.id ? '拟稿' : '编辑'}</h3>
<form id="f" onsubmit="return postForm(this, ctx + '/dbqb/save', function(r) { location.href = ctx + '/dbqb/view?id=' + r.attrs.id; })">
	<input type="hidden" name="id" value="${qb.id}">
	<p>标题：<input name="title" size="60" required value="<c:out value='${qb.title}'/>"></p>
	<p>编号：<input name="no" value="<c:out value='${qb.no}'/>"></p>
	<p>拟稿部门：<input name="company" list="bm" required value="<c:out value='${qb.company}'/>">
		<datalist id="bm"><c:forEach items="${bmList}" var="o"><option value="<c:out value='${o.name}'/>"></c:forEach></datalist></p>
	<p>拟稿人：<c:out value="${ngr}"/></p>
	<button>保存</button>
</form>
<c:if test="${not empty qb.id}"><p><a href="${ctx}/dbqb/yedit?id=${qb.id}">原文及附件</a> | <a href="${ctx}/dbqb/qbview?id=${qb.id}">正文</a>
	| <a href="${ctx}/dbqb/view?id=${qb.id}">办理</a></p></c:if>
<p><a href="${ctx}/dbqb/main">返回</a></p>
</body>
</html>
