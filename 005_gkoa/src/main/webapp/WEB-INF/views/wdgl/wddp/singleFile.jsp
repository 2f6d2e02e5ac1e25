<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<%@ taglib prefix="g" uri="http://gkoa.xt.com/tags"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${fVo.name}</title>
<script src="${ctx}/static/js/app.js"></script>
<script>
var ctx = '${ctx}';
function reload() { location.reload(); }
</script>
</head>
<body>
	<p>
		<c:choose>
			<c:when test="${path == 'wdgl'}"><a href="${ctx}/wdgl/main?parentId=${parentId}&root=${root}">返回文档库</a></c:when>
			<c:otherwise><a href="${ctx}/sqwd/main">返回我的文档</a></c:otherwise>
		</c:choose>
	</p>
	<h3>${fVo.name}.${fVo.filetype}</h3>
	<table border="1">
		<tr><th>大小</th><td>${fVo.filesize}</td><th>版本</th><td>${fVo.verid}</td></tr>
		<tr><th>状态</th><td>${fVo.status == '0' ? '锁定' : '正常'}</td><th>所在文件夹</th><td>${fVo.wjjName}（${fVo.filerouteName}）</td></tr>
		<tr><th>上传人</th><td>${fVo.addUsername} <fmt:formatDate value="${fVo.addDate}" pattern="yyyy-MM-dd HH:mm"/></td>
			<th>更新人</th><td>${fVo.updateUsername} <fmt:formatDate value="${fVo.updateDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	</table>
	<p id="msg"></p>
	<p>
		<a href="${ctx}/sqwd/download?fileid=${id}">下载</a>
		<form onsubmit="return postForm(this, ctx + '/sqwd/fileLable', reload)" style="display:inline">
			<input type="hidden" name="id" value="${id}"><input type="hidden" name="lableid" value="${fileLableId}">
			<input type="submit" value="${fileLableStatus == '1' ? '取消标注' : '标注'}">
		</form>
	</p>
	<c:choose>
		<c:when test="${fVo.status != '0'}">
		<form onsubmit="return postForm(this, ctx + '/sqwd/jcFile', reload)">
			<input type="hidden" name="id" value="${id}">锁定说明：<input name="fileopremark"><input type="submit" value="锁定编辑">
		</form>
		</c:when>
		<c:when test="${flag == '1'}">
		<form action="${ctx}/accessory/zwsave?fid=${id}&from=local" onsubmit="return postFile(this)">
			修改后的文件：<input type="file" name="file" required><input type="submit" value="上传">
		</form>
		<form onsubmit="return postForm(this, ctx + '/sqwd/jrFile', reload)" style="display:inline">
			<input type="hidden" name="id" value="${id}"><input type="submit" value="提交更新">
		</form>
		<form onsubmit="return postForm(this, ctx + '/sqwd/qxjcFile', reload)" style="display:inline">
			<input type="hidden" name="id" value="${id}"><input type="submit" value="取消锁定">
		</form>
		</c:when>
	</c:choose>
	<h4>备注（${frListSize}） <a href="${ctx}/sqwd/fileremark?fileid=${id}">全部</a></h4>
	<c:forEach var="r" items="${frList}">
		<div title="${r.remarks}">${r.addUsername} <fmt:formatDate value="${r.addDate}" pattern="yyyy-MM-dd"/>：${g:maxLengthStr(r.remarks, '20')}</div>
	</c:forEach>
	<form onsubmit="return postForm(this, ctx + '/sqwd/addRemark', reload)">
		<input type="hidden" name="id" value="${id}"><input name="remarks" required><input type="submit" value="添加备注">
	</form>
	<h4>操作记录（${forVoListSize}）</h4>
	<c:forEach var="o" items="${forVoList}">
		<div>${o.addUsername} <fmt:formatDate value="${o.addDate}" pattern="yyyy-MM-dd HH:mm"/> ${o.oper_type} ${o.remarks}</div>
	</c:forEach>
	<h4>历史版本（${verListSize}）</h4>
	<c:forEach var="v" items="${fverVoList}">
		<div><a href="${ctx}/accessory/downloadlocal?id=${v.id}">${v.vername}</a>（${v.filename}.${v.filetype}） ${v.addUsername} <fmt:formatDate value="${v.addDate}" pattern="yyyy-MM-dd HH:mm"/></div>
	</c:forEach>
</body>
</html>
