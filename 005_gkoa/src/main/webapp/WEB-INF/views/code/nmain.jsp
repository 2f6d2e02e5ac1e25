<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据字典</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<p>${menuPath}</p>
	<form action="main"><input type="hidden" name="menuId" value="${menuId}">
		字典名称（可用%通配）：<input name="pname" value="${pname}"> <input type="submit" value="查询"> <a href="add?pid=00">新增字典</a></form>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>名称</th><th>编码</th><th>排序</th><th>操作</th></tr></thead>
			<c:forEach items="${list}" var="d">
				<tr><td><input type="checkbox" name="ids" value="${d.id}"></td><td>${d.text}</td><td>${d.code}</td><td>${d.sortno}</td>
					<td><a href="view?id=${d.id}&menuId=${menuId}">字典项</a> <a href="edit?id=${d.id}">编辑</a></td></tr>
			</c:forEach>
		</table>
		第${page}/${totalPages}页，共${total}条
		<c:if test="${page > 1}"><a href="main?menuId=${menuId}&pname=${pname}&page=${page - 1}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="main?menuId=${menuId}&pname=${pname}&page=${page + 1}">下一页</a></c:if>
		<input type="button" value="删除所选（连同字典项）" onclick="postForm(this.form, 'delete', function() { location.reload() })">
	</form>
</body>
</html>
