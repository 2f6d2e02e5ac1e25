<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>角色管理</title>
<script src="${ctx}/static/js/app.js"></script>
</head>
<body>
	<p>${menuPath}</p>
	<p><a href="add">新增角色</a></p>
	<p id="msg"></p>
	<form>
		<table border="1">
			<thead><tr><th></th><th>名称</th><th>编码</th><th>排序</th><th>操作</th></tr></thead>
			<c:forEach items="${list}" var="r">
				<tr><td><input type="checkbox" name="ids" value="${r.id}"></td><td>${r.name}</td><td>${r.code}</td><td>${r.sortno}</td>
					<td><a href="edit?id=${r.id}">编辑</a> <a href="roleUsers/${r.id}">用户</a> <a href="auth/${r.id}">授权</a></td></tr>
			</c:forEach>
		</table>
		第${page}/${totalPages}页，共${total}条
		<c:if test="${page > 1}"><a href="main?menuId=${menuId}&page=${page - 1}">上一页</a></c:if>
		<c:if test="${page < totalPages}"><a href="main?menuId=${menuId}&page=${page + 1}">下一页</a></c:if>
		<input type="button" value="删除所选" onclick="postForm(this.form, 'delete', function() { location.reload() })">
	</form>
</body>
</html>
