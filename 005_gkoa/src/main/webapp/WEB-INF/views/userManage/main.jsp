<%@ include file="../org/main.jsp"%>
