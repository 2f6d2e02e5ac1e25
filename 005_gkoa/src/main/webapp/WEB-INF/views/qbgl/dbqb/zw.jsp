<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<%-- 正文（附件sstype qbzw）：没有时按模板生成；有时下载编辑，再上传保存（/accessory/zwsave） --%>
<h3>签报正文 ${stepname}</h3>
<div id="none" hidden>
	<p>尚无正文，选择模板生成：<select id="tag">
		<option value="08">签报模板</option><option value="01">厅港口局发文模板（下行文、平行文）</option><option value="02">厅港口局发文模板（上行文）</option>
		<option value="03">中共厅港口局党组发文模板</option><option value="04">中共厅港口局党组厅港口局联合发文模板（下行文）</option>
		<option value="05">厅港口局发文模板（局务会议纪要）</option><option value="06">厅港口局发文模板（专题会议纪要）</option>
		<option value="07">江苏省机关单位发电</option><option value="09">厅港口局便函</option>
		<option value="13">请示模版</option><option value="14">通知模版</option><option value="15">信函模版</option></select>
	<button onclick="make()">生成正文</button></p>
</div>
<div id="has" hidden>
	<p>标题：<span id="title"></span> 编号：<span id="bh"></span></p>
	<p>正文：<a id="file" href="#"></a> <button onclick="make()">按模板重新生成</button></p>
	<form id="save" onsubmit="return postFile(this, '${ctx}/accessory/zwsave')">
		<input type="hidden" name="fid"> 上传修改后的正文：<input type="file" name="file" required> <button>保存正文</button>
	</form>
</div>
<p><a href="${ctx}/dbqb/view?id=${fn:escapeXml(qbid)}">返回</a></p>
<script>
function get(url, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + url);
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { done(JSON.parse(xhr.responseText)); };
	xhr.send();
}
function show(r) {
	if (!r.success) { document.getElementById('none').hidden = false; return; }
	document.getElementById('none').hidden = true;
	document.getElementById('has').hidden = false;
	document.getElementById('title').textContent = r.attrs.title;
	document.getElementById('bh').textContent = r.attrs.bh || '';
	var a = document.getElementById('file');
	a.textContent = r.attrs.filename;
	a.href = ctx + '/accessory/download?id=' + r.attrs.fid;
	document.getElementById('save').fid.value = r.attrs.fid;
}
function make() {
	var t = document.getElementById('tag');
	get('/dbqb/zw?id=${fn:escapeXml(qbid)}&tag=' + t.value, show);
}
get('/dbqb/iszwexist?id=${fn:escapeXml(qbid)}', show);
</script>
</body>
</html>
