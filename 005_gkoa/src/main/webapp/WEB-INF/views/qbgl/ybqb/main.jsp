<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>已办签报</h3>
<c:set var="viewUrl" value="/dbqb/print?id="/>
<%@ include file="../list.jspf"%>
</body>
</html>
