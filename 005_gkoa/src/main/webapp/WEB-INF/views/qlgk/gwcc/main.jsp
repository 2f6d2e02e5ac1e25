<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公务出差</title><script src="${ctx}/static/js/app.js"></script></head>
<body>
	<p>${menuPath}</p>
	<form method="get" action="${ctx}/gwcc/main">
		<input type="hidden" name="menuId" value="${menuId}">
		申请日期<input name="addTimeStart" value="${gwccvo.addTimeStart}" placeholder="yyyy-MM-dd">至<input name="addTimeEnd" value="${gwccvo.addTimeEnd}" placeholder="yyyy-MM-dd">
		<input type="submit" value="查询">
	</form>
	<p><a href="${ctx}/gwcc/add">申请出差</a> <span id="msg"></span></p>
	<form onsubmit="return postForm(this, '${ctx}/gwcc/delete', function() { location.reload(); })">
		<table border="1">
			<tr><th></th><th>申请人</th><th>部门</th><th>事由</th><th>申请日期</th><th>环节</th><th></th></tr>
			<c:forEach items="${list}" var="o">
				<tr><td><input type="checkbox" name="ids" value="${o.id}"></td><td>${o.sqrname}</td><td>${o.sqbmname}</td>
					<td><a href="${ctx}/gwcc/view?id=${o.id}&rflag=${o.isDone == '1' ? '0' : '1'}">${o.sqreason}</a></td>
					<td><fmt:formatDate value="${o.sqdate}" pattern="yyyy-MM-dd"/></td><td>${o.status}</td>
					<td>${o.isDone == '1' ? '待办' : '已办'} <c:if test="${o.status == '申请'}"><a href="${ctx}/gwcc/edit?id=${o.id}&flag=1&rflag=1">修改</a></c:if>
						<a href="${ctx}/gwcc/print?id=${o.id}">打印</a></td></tr>
			</c:forEach>
		</table>
		<input type="submit" value="删除选中（仅申请环节）">
	</form>
	<p>共${total}条，第${page}/${totalPages}页
		<c:if test="${page > 1}"><a href="?menuId=${menuId}&page=${page - 1}&addTimeStart=${gwccvo.addTimeStart}&addTimeEnd=${gwccvo.addTimeEnd}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="?menuId=${menuId}&page=${page + 1}&addTimeStart=${gwccvo.addTimeStart}&addTimeEnd=${gwccvo.addTimeEnd}">下一页</a></c:if></p>
</body>
</html>
