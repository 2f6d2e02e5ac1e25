<%@ include file="../org/auth.jsp"%>
