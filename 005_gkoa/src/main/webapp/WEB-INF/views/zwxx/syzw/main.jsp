<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>所有政务信息</h3>
<c:set var="viewUrl" value="/dbzw/print?id="/><c:set var="noFilter" value="${true}"/>
<%@ include file="../list.jspf"%>
</body>
</html>
