<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>待办签报</h3>
<p><a href="${ctx}/dbqb/add">拟稿</a></p>
<c:set var="viewUrl" value="/dbqb/view?id="/>
<%@ include file="../list.jspf"%>
<button onclick="postForm(l, ctx + '/dbqb/delete', function() { q.submit(); })">删除（拟稿环节）</button>
</body>
</html>
