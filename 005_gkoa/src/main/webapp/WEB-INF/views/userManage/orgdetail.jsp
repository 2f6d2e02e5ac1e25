<%@ include file="../org/detail.jsp"%>
