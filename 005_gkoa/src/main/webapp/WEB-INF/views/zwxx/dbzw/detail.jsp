<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 拟稿（无id）或编辑政务信息 --%>
<h3>政务信息${empty zw.id ? '拟稿' : '编辑'}</h3>
<form id="f" onsubmit="return postForm(this, ctx + '/dbzw/save', function(r) { location.href = ctx + '/dbzw/view?id=' + r.attrs.id; })">
	<input type="hidden" name="id" value="${zw.id}">
	<p>标题：<input name="title" size="60" required value="<c:out value='${zw.title}'/>"></p>
	<p>类型：<select name="type"><option value="0">简报</option><option value="1" ${zw.type == '1' ? 'selected' : ''}>专报</option></select></p>
	<p>主送单位：<input name="zsdw" size="60" value="<c:out value='${zw.zsdw}'/>"></p>
	<p>抄送单位：<input name="csdw" size="60" value="<c:out value='${zw.csdw}'/>"></p>
	<button>保存</button>
</form>
<c:if test="${not empty zw.id}"><p><a href="${ctx}/dbzw/yedit?id=${zw.id}">附件</a> | <a href="${ctx}/dbzw/view?id=${zw.id}">办理</a></p></c:if>
<p><a href="${ctx}/dbzw/main">返回</a></p>
</body>
</html>
