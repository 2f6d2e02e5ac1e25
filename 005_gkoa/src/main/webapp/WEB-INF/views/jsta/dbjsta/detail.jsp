<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 拟稿：保存后启动建议提案流程，转到该提案的办理页 --%>
<h3>建议提案拟稿</h3>
<form onsubmit="return postForm(this, ctx + '/dbjsta/save', function(r) { location.href = ctx + '/dbjsta/view?id=' + r.attrs.eid; })">
<%@ include file="../fields.jspf"%>
	<button>保存并启动</button> <a href="${ctx}/dbjsta/main">返回</a>
</form>
</body>
</html>
