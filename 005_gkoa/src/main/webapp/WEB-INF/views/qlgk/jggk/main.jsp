<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>结果公开</title></head>
<body>
	<p>${menuPath}</p>
	<form method="get" action="${ctx}/jggk/main">
		<input type="hidden" name="menuId" value="${menuId}">
		类型<select name="type"><option value="">全部</option>
			<c:forEach items="${clist}" var="c"><option value="${c.code}" ${c.code == jggkvo.type ? 'selected' : ''}>${c.text}</option></c:forEach></select>
		标题<input name="title" value="${jggkvo.title}">
		部门<select name="bm"><option value="">全部</option><c:if test="${not empty jggkvo.bm}"><option value="${jggkvo.bm}" selected>${list[0].bmname}</option></c:if></select>
		日期<input name="addTimeStart" value="${jggkvo.addTimeStart}" placeholder="yyyy-MM-dd">至<input name="addTimeEnd" value="${jggkvo.addTimeEnd}" placeholder="yyyy-MM-dd">
		<input type="submit" value="查询">
	</form>
	<table border="1">
		<tr><th>标题</th><th>类型</th><th>部门（点击按部门查询）</th><th>发起人</th><th>日期</th></tr>
		<c:forEach items="${list}" var="o">
			<tr><td>${o.title}</td><td>${o.typename}</td><td><a href="${ctx}/jggk/main?menuId=${menuId}&bm=${o.bm}">${o.bmname}</a></td><td>${o.username}</td>
				<td><fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
		</c:forEach>
	</table>
	<p>共${total}条，第${page}/${totalPages}页
		<c:if test="${page > 1}"><a href="?menuId=${menuId}&page=${page - 1}&type=${jggkvo.type}&title=${jggkvo.title}&bm=${jggkvo.bm}&addTimeStart=${jggkvo.addTimeStart}&addTimeEnd=${jggkvo.addTimeEnd}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="?menuId=${menuId}&page=${page + 1}&type=${jggkvo.type}&title=${jggkvo.title}&bm=${jggkvo.bm}&addTimeStart=${jggkvo.addTimeStart}&addTimeEnd=${jggkvo.addTimeEnd}">下一页</a></c:if></p>
</body>
</html>
