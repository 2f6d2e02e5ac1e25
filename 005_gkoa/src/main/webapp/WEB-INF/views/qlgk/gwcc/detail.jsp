<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公务出差</title><script src="${ctx}/static/js/app.js"></script><script src="${ctx}/static/js/qlgk.js"></script></head>
<body>
	<form onsubmit="return saveForm(this, '${ctx}/gwcc/save', function(r) { location.href = '${ctx}/gwcc/view?rflag=1&id=' + r.attrs.id; })">
		<input type="hidden" name="id" value="${vo.id}"><input type="hidden" name="rflag" value="${rflag}"><input type="hidden" name="accid">
		<input type="hidden" name="sqrid" value="${vo.sqrid}"><input type="hidden" name="sqrname" value="${vo.sqrname}">
		<input type="hidden" name="sqbm" value="${vo.sqbm}"><input type="hidden" name="sqbmname" value="${vo.sqbmname}">
		<p>申请人 ${vo.sqrname}（${vo.sqbmname}） 申请日期<input name="sqdate1" value="${empty sqdate ? '' : sqdate}<fmt:formatDate value="${vo.sqdate}" pattern="yyyy-MM-dd"/>"></p>
		<p>出差事由<textarea name="sqreason">${vo.sqreason}</textarea></p>
		<p>同行人员<input name="txry" value="${vo.txry}"> 出差人数<input name="ccrs" value="${empty vo.ccrs || vo.ccrs == 0 ? 1 : vo.ccrs}" size="3"></p>
		<table border="1">
			<tr><th>行程</th><th>出发日期</th><th>出发地</th><th>返回日期</th><th>目的地</th></tr>
			<tr><td>1</td><td><input name="startdate11" value="<fmt:formatDate value="${vo.startdate1}" pattern="yyyy-MM-dd"/>"></td><td><input name="startaddr1" value="${vo.startaddr1}"></td><td><input name="enddate11" value="<fmt:formatDate value="${vo.enddate1}" pattern="yyyy-MM-dd"/>"></td><td><input name="endaddr1" value="${vo.endaddr1}"></td></tr>
			<tr><td>2</td><td><input name="startdate22" value="<fmt:formatDate value="${vo.startdate2}" pattern="yyyy-MM-dd"/>"></td><td><input name="startaddr2" value="${vo.startaddr2}"></td><td><input name="enddate22" value="<fmt:formatDate value="${vo.enddate2}" pattern="yyyy-MM-dd"/>"></td><td><input name="endaddr2" value="${vo.endaddr2}"></td></tr>
			<tr><td>3</td><td><input name="startdate33" value="<fmt:formatDate value="${vo.startdate3}" pattern="yyyy-MM-dd"/>"></td><td><input name="startaddr3" value="${vo.startaddr3}"></td><td><input name="enddate33" value="<fmt:formatDate value="${vo.enddate3}" pattern="yyyy-MM-dd"/>"></td><td><input name="endaddr3" value="${vo.endaddr3}"></td></tr>
			<tr><td>4</td><td><input name="startdate44" value="<fmt:formatDate value="${vo.startdate4}" pattern="yyyy-MM-dd"/>"></td><td><input name="startaddr4" value="${vo.startaddr4}"></td><td><input name="enddate44" value="<fmt:formatDate value="${vo.enddate4}" pattern="yyyy-MM-dd"/>"></td><td><input name="endaddr4" value="${vo.endaddr4}"></td></tr>
		</table>
		<p>交通工具<select name="jtgj"><c:forEach items="${jtgjList}" var="c"><option value="${c.code}" ${c.code == vo.jtgj ? 'selected' : ''}>${c.text}</option></c:forEach></select>
			是否单位派车<select name="sfdwpc"><c:forEach items="${sfList}" var="c"><option value="${c.code}" ${c.code == vo.sfdwpc ? 'selected' : ''}>${c.text}</option></c:forEach></select>
			驾驶员<input name="jsy" value="${vo.jsy}"></p>
		<p>其他补充<input name="qtbc" value="${vo.qtbc}"> 备注<input name="remark" value="${vo.remark}"></p>
		<p>附件<input type="file" onchange="upload(this, '${ctx}/gwcc/saveFile?gwcc=${vo.id}', this.form)"></p>
		<p><input type="submit" value="保存${empty vo.id ? '并发起' : ''}"> <a href="${ctx}/gwcc/main">返回</a> <span id="msg"></span></p>
	</form>
	<c:forEach items="${acc}" var="fj">
		<form onsubmit="return postForm(this, '${ctx}/gwcc/delFile', function() { location.reload(); })">
			<a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a><input type="hidden" name="id" value="${fj.id}"><input type="submit" value="删除附件">
		</form>
	</c:forEach>
</body>
</html>
