<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>待办政务信息</h3>
<p><a href="${ctx}/dbzw/add">拟稿</a></p>
<c:set var="viewUrl" value="/dbzw/view?id="/>
<%@ include file="../list.jspf"%>
<button onclick="postForm(l, ctx + '/dbzw/delete', function() { q.submit(); })">删除（拟稿环节）</button>
</body>
</html>
