<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 拟稿：保存后启动发文流程，转到该文的办理页 --%>
<h3>发文拟稿</h3>
<form onsubmit="return postForm(this, ctx + '/dbfw/save', function(r) { location.href = ctx + '/dbfw/view?id=' + r.attrs.eid; })">
<%@ include file="../fields.jspf"%>
	<div>拟稿人：${ngr}
	<button>保存并启动</button> <a href="${ctx}/dbfw/main">返回</a>
</form>
</body>
</html>
