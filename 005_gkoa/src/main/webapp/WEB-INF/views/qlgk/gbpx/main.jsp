<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>干部培训</title><script src="${ctx}/static/js/app.js"></script></head>
<body>
	<p>${menuPath}</p>
	<form method="get" action="${ctx}/qlgk/gbpx/main">
		<input type="hidden" name="menuId" value="${menuId}">
		学习内容<input name="content" value="${content}"> 培训老师<input name="teacher" value="${teacher}"> 编写人员<input name="author" value="${author}">
		下达日期<input name="addTimeStart" value="${addTimeStart}" placeholder="yyyy-MM-dd">至<input name="addTimeEnd" value="${addTimeEnd}" placeholder="yyyy-MM-dd">
		<input type="submit" value="查询">
	</form>
	<p><a href="${ctx}/qlgk/gbpx/add?menuId=${menuId}">新增</a> <span id="msg"></span></p>
	<form id="list" onsubmit="return postForm(this, '${ctx}/qlgk/gbpx/delete', function() { location.reload(); })">
		<table border="1">
			<tr><th></th><th>学习内容</th><th>培训老师</th><th>编写人员</th><th>下达日期</th><th>地点</th><th></th></tr>
			<c:forEach items="${list}" var="o">
				<tr><td><input type="checkbox" name="ids" value="${o.id}"></td>
					<td><a href="${ctx}/qlgk/gbpx/view?id=${o.id}&menuId=${menuId}">${o.content}</a></td><td>${o.teacher}</td><td>${o.author}</td>
					<td><fmt:formatDate value="${o.rdate}" pattern="yyyy-MM-dd HH:mm"/></td><td>${o.address}</td>
					<td><a href="${ctx}/qlgk/gbpx/add?id=${o.id}&menuId=${menuId}">修改</a></td></tr>
			</c:forEach>
		</table>
		<input type="submit" value="删除选中">
	</form>
	<p>共${total}条，第${page}/${totalPages}页
		<c:if test="${page > 1}"><a href="?menuId=${menuId}&page=${page - 1}&content=${content}&teacher=${teacher}&author=${author}&addTimeStart=${addTimeStart}&addTimeEnd=${addTimeEnd}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="?menuId=${menuId}&page=${page + 1}&content=${content}&teacher=${teacher}&author=${author}&addTimeStart=${addTimeStart}&addTimeEnd=${addTimeEnd}">下一页</a></c:if></p>
</body>
</html>
