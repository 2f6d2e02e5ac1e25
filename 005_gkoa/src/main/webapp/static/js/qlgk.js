/* 权力公开页面脚本：上传附件（返回的附件id记入表单的accid），附件id为空时不提交accid */
function upload(input, url, form) {
	if (!input.files.length) return;
	var fd = new FormData();
	fd.append('file', input.files[0]);
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() {
		var res = JSON.parse(xhr.responseText), acc = res.attrs && res.attrs.acc;
		if (!acc) { alert('上传失败（文件过大？）'); return; }
		form.accid.value = (form.accid.value ? form.accid.value + ',' : '') + acc.id;
		var li = document.createElement('li');
		li.textContent = acc.name;
		input.parentNode.appendChild(li);
		input.value = '';
	};
	xhr.send(fd);
}

function saveForm(form, url, done) {
	form.accid.disabled = !form.accid.value;
	postForm(form, url, done);
	form.accid.disabled = false;
	return false;
}

/* 流程办理：表单wf含id、taskId、wfid（及opStr）；base为模块地址如/gbxb */
function wfSend(form, url, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() {
		var res;
		try { res = JSON.parse(xhr.responseText); } catch (e) { res = { success: false, message: xhr.responseText }; }
		done(res);
	};
	xhr.send(wfParams(form));
}

function wfParams(form) {
	var data = [];
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if (e.name) data.push(encodeURIComponent(e.name) + '=' + encodeURIComponent(e.value));
	}
	return data.join('&');
}

/* 通过：先问isLastStep；结束环节或并行分支由它办完，否则打开选人对话框（对话框提交到base/submit并刷新本页） */
function wfPass(form, base) {
	wfSend(form, ctx + base + '/isLastStep', function(res) {
		if (!res.success) {
			document.getElementById('msg').textContent = res.message || '办理完成';
			document.getElementById('wf').style.display = 'none';
			return;
		}
		window.open(ctx + '/wf/task/chooseUser?url=' + base + '/submit&' + wfParams(form), 'chooseUser', 'width=600,height=500');
	});
}

/* 退回：打开退回对话框选已办环节，退回到base/back */
function wfBack(form, base) {
	window.open(ctx + '/wf/task/chooseUser?flag=th&url=' + base + '/back&' + wfParams(form), 'chooseUser', 'width=600,height=500');
}
