<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 选择单位（个人单位列表），以“、”相连填入打开本页的表单字段param.target --%>
<h3>选择单位</h3>
<form onsubmit="return pick(this)">
	<c:forEach items="${dwlist}" var="d">
	<label><input type="checkbox" name="dw" value="<c:out value='${d.name}'/>"><c:out value="${d.name}"/></label><br>
	</c:forEach>
	<c:if test="${empty dwlist}"><p>没有单位，请在“单位管理”中添加</p></c:if>
	<button>确定</button>
</form>
<script>
function pick(f) {
	var a = [], field = window.opener && window.opener.document.getElementsByName('${fn:escapeXml(param.target)}')[0];
	for (var i = 0; i < f.elements.length; i++) { if (f.elements[i].name == 'dw' && f.elements[i].checked) a.push(f.elements[i].value); }
	if (field) { field.value = a.join('、'); }
	window.close();
	return false;
}
</script>
</body>
</html>
