<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>项目管理</title><script src="${ctx}/static/js/app.js"></script></head>
<body>
	<p>${menuPath}</p>
	<form method="get" action="${ctx}/gkxmgl/main">
		<input type="hidden" name="menuId" value="${menuId}">
		立项日期<input name="addTimeStart" value="${addTimeStart}" placeholder="yyyy-MM-dd">至<input name="addTimeEnd" value="${addTimeEnd}" placeholder="yyyy-MM-dd">
		<input type="submit" value="查询">
	</form>
	<p><a href="${ctx}/gkxmgl/add?menuId=${menuId}">新建立项</a> <span id="msg"></span></p>
	<form onsubmit="return postForm(this, '${ctx}/gkxmgl/delete', function() { location.reload(); })">
		<table border="1">
			<tr><th></th><th>标题</th><th>立项日期</th><th>财政补助</th><th>环节</th><th></th></tr>
			<c:forEach items="${list}" var="o">
				<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
					<td><a href="${ctx}/gkxmgl/view?id=${o.id}&rflag=${o.isDone == '1' ? '0' : '1'}&menuId=${menuId}">${o.title}</a></td>
					<td><fmt:formatDate value="${o.establish_time}" pattern="yyyy-MM-dd"/></td><td>${o.financial_subsidy}</td><td>${o.status}</td>
					<td>${o.isDone == '1' ? '待办' : '已办'} <c:if test="${o.status == '上报形式审查后项目汇总表'}"><a href="${ctx}/gkxmgl/edit?id=${o.id}&flag=1&rflag=1">修改</a></c:if></td></tr>
			</c:forEach>
		</table>
		<input type="submit" value="删除选中（仅第一环节）">
	</form>
	<p>共${total}条，第${page}/${totalPages}页
		<c:if test="${page > 1}"><a href="?menuId=${menuId}&page=${page - 1}&addTimeStart=${addTimeStart}&addTimeEnd=${addTimeEnd}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="?menuId=${menuId}&page=${page + 1}&addTimeStart=${addTimeStart}&addTimeEnd=${addTimeEnd}">下一页</a></c:if></p>
</body>
</html>
