<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>环节设置</title>
</head>
<body>
	<div>${menuPath}</div>
	<h3>流程</h3>
	<table border="1">
		<tr><th>KEY</th><th>名称</th><th>版本</th><th>挂起</th><th>操作</th></tr>
		<c:forEach items="${list}" var="p">
			<tr>
				<td>${p.key}</td><td>${p.processName}</td><td>${p.version}</td><td>${p.suspended ? '是' : '否'}</td>
				<td>
					<c:url var="cfg" value="/wf/wfConfig/list"><c:param name="processKey" value="${p.key}"/><c:param name="processKeyName" value="${p.processName}"/><c:param name="menuId" value="${menuId}"/></c:url>
					<a href="${cfg}">环节配置</a>
					<a href="${ctx}/workflow/checkNode?wfid=${p.key}">环节</a>
					<a href="${ctx}/amanManage/checkNode?wfid=${p.key}">跳转规则</a>
				</td>
			</tr>
		</c:forEach>
	</table>
	<%-- 翻页：跳转规则设置每页10条（环节设置每页20条） --%>
	<c:set var="cur" value="${empty param.page ? 1 : param.page}"/>
	<p><c:if test="${cur > 1}"><a href="?menuId=${param.menuId}&page=${cur - 1}">上一页</a></c:if>
		<c:if test="${fn:length(list) == 10}"><a href="?menuId=${param.menuId}&page=${cur + 1}">下一页</a></c:if></p>
</body>
</html>
