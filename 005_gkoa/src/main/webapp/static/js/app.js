/* 页面公用脚本：把表单提交给返回JSON（WebJsonResult）的处理方法，并显示返回的message */
function postForm(form, url, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url || form.action);
	xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
	xhr.setRequestHeader('X-Requested-With', 'XMLHttpRequest');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() {
		var res;
		try { res = JSON.parse(xhr.responseText); } catch (e) { res = { success: false, message: xhr.responseText }; }
		var msg = document.getElementById('msg');
		var text = res.message || (res.success ? '操作成功' : '操作失败');
		if (msg) { msg.textContent = text; } else { alert(text); }
		if (res.success && done) { done(res); }
	};
	var data = [];
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if (!e.name || e.disabled || ((e.type == 'checkbox' || e.type == 'radio') && !e.checked)) continue;
		if (e.type == 'select-multiple') {
			for (var j = 0; j < e.options.length; j++) {
				if (e.options[j].selected) data.push(encodeURIComponent(e.name) + '=' + encodeURIComponent(e.options[j].value));
			}
			continue;
		}
		data.push(encodeURIComponent(e.name) + '=' + encodeURIComponent(e.value));
	}
	xhr.send(data.join('&'));
	return false;
}

/* 取返回JSON列表（数组，或分页结果的content）的处理方法，逐项以row(项)生成一行的单元格填入表格体tbody；失败时显示message */
function loadList(url, tbody, row) {
	var xhr = new XMLHttpRequest();
	xhr.open('GET', url);
	xhr.setRequestHeader('X-Requested-With', 'XMLHttpRequest');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() {
		var res;
		try { res = JSON.parse(xhr.responseText); } catch (e) { res = { success: false, message: xhr.responseText }; }
		var list = res.content || res, html = '';
		if (!list.length && res.success === false) { document.getElementById('msg').textContent = res.message || '操作失败'; }
		for (var i = 0; i < (list.length || 0); i++) { html += '<tr>' + row(list[i]) + '</tr>'; }
		tbody.innerHTML = html;
	};
	xhr.send();
}

/* 预览：url的处理方法把文件复制到static/temppdf并返回文件名，再在新窗口打开 */
function openCopy(ctx, url) {
	var xhr = new XMLHttpRequest();
	xhr.open('GET', url);
	xhr.onload = function() { window.open(ctx + '/static/temppdf/' + JSON.parse(xhr.responseText).attrs.filename); };
	xhr.send();
}

/* 预览附件（/accessory/viewpdf） */
function viewpdf(ctx, id) { openCopy(ctx, ctx + '/accessory/viewpdf?id=' + id); }

/* 上传表单中的文件（如修改后的正文）到url（默认表单的action），在id为msg的元素中显示是否保存成功 */
function postFile(form, url) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url || form.action);
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { document.getElementById('msg').textContent = JSON.parse(xhr.responseText).success ? '已保存' : '保存失败'; };
	xhr.send(new FormData(form));
	return false;
}
