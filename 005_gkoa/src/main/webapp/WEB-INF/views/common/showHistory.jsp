<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>办理过程</title>
</head>
<body>
	<table border="1">
		<tr><th>环节</th><th>办理人</th><th>办理结果</th><th>意见</th><th>提交时间</th></tr>
		<c:forEach items="${list}" var="w">
			<tr>
				<td><c:out value="${w.stepName}"/></td><td><c:out value="${w.assigneeName}"/></td>
				<td><c:out value="${empty w.handleResult ? '未办' : w.handleResult}"/></td>
				<td>${w.handleRemark}</td>
				<td><fmt:formatDate value="${w.senderTime}" pattern="yyyy-MM-dd HH:mm"/></td>
			</tr>
		</c:forEach>
	</table>
</body>
</html>
