<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>已办政务信息</h3>
<c:set var="viewUrl" value="/dbzw/print?id="/>
<%@ include file="../list.jspf"%>
</body>
</html>
