<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>干部选拔</title><script src="${ctx}/static/js/app.js"></script></head>
<body>
	<p>${menuPath}</p>
	<form method="get" action="${ctx}/gbxb/main">
		<input type="hidden" name="menuId" value="${menuId}">
		公示标题<input name="gstitle" value="${gstitle}"> 公示摘要<input name="gszy" value="${gszy}">
		任职文件标题<input name="wjtitle" value="${wjtitle}"> 文件摘要<input name="wjzy" value="${wjzy}">
		日期<input name="addTimeStart" value="${addTimeStart}" placeholder="yyyy-MM-dd">至<input name="addTimeEnd" value="${addTimeEnd}" placeholder="yyyy-MM-dd">
		<input type="submit" value="查询">
	</form>
	<p><a href="${ctx}/gbxb/add">新建</a> <span id="msg"></span></p>
	<form onsubmit="return postForm(this, '${ctx}/gbxb/delete', function() { location.reload(); })">
		<table border="1">
			<tr><th></th><th>公示标题</th><th>任职文件标题</th><th>日期</th><th>环节</th><th></th></tr>
			<c:forEach items="${list}" var="o">
				<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
					<td><a href="${ctx}/gbxb/view?id=${o.id}&rflag=${o.isDone == '1' ? '0' : '1'}">${o.gstitle}</a></td><td>${o.wjtitle}</td>
					<td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd"/></td><td>${o.status}</td>
					<td>${o.isDone == '1' ? '待办' : '已办'} <c:if test="${o.status == '拟稿'}"><a href="${ctx}/gbxb/edit?id=${o.id}&flag=1&rflag=1">修改</a></c:if></td></tr>
			</c:forEach>
		</table>
		<input type="submit" value="删除选中（仅拟稿）">
	</form>
	<p>共${total}条，第${page}/${totalPages}页
		<c:if test="${page > 1}"><a href="?menuId=${menuId}&page=${page - 1}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="?menuId=${menuId}&page=${page + 1}">下一页</a></c:if></p>
</body>
</html>
