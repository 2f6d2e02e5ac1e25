/* 系统管理页面公用：取JSON、按行填表格、菜单功能授权树（与app.js一起引入） */
function esc(s) {
	return s == null ? '' : String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;');
}

/* GET url，返回的JSON交给done */
function getJson(url, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('GET', url);
	xhr.setRequestHeader('Accept', 'application/json');
	xhr.onload = function() { done(JSON.parse(xhr.responseText)); };
	xhr.send();
}

/* 表格体tbody按rows重填，cells(row)返回该行各格的HTML */
function fillRows(tbody, rows, cells) {
	tbody.innerHTML = '';
	rows.forEach(function(r) {
		var tr = tbody.insertRow();
		cells(r).forEach(function(html) { tr.insertCell().innerHTML = html; });
	});
}

/* 授权树：url返回的菜单节点（含下级和功能）画成勾选框，已授权的勾上 */
function authTree(ul, url) {
	getJson(url, function(nodes) { drawNodes(ul, nodes); });
}

function drawNodes(ul, nodes) {
	ul.innerHTML = '';
	nodes.forEach(function(n) {
		var li = document.createElement('li');
		var type = n.attributes ? n.attributes.type : null;
		li.innerHTML = type ? '<label><input type="checkbox" data-type="' + type + '" value="' + esc(n.id) + '"'
				+ (n.checked ? ' checked' : '') + '> ' + esc(n.text) + (type == 'function' ? '（功能）' : '') + '</label>' : esc(n.text);
		if (n.children && n.children.length) {
			var sub = document.createElement('ul');
			li.appendChild(sub);
			drawNodes(sub, n.children);
		}
		ul.appendChild(li);
	});
}

/* 勾选的菜单和功能以逗号相连填入表单的mids、fids，再提交 */
function saveAuth(form, tree, url) {
	var m = [], f = [];
	tree.querySelectorAll('input:checked').forEach(function(c) {
		(c.getAttribute('data-type') == 'function' ? f : m).push(c.value);
	});
	form.elements.mids.value = m.join(',');
	form.elements.fids.value = f.join(',');
	return postForm(form, url);
}

/* 机构下拉框：url返回的机构树（含下级）逐级缩进列出，selected为选中的机构id，填好后调用done */
function orgOptions(select, url, selected, done) {
	getJson(url, function(nodes) {
		(function add(list, indent) {
			list.forEach(function(n) {
				select.add(new Option(indent + n.text, n.id, false, n.id == selected));
				add(n.children || [], indent + '\u3000');
			});
		})(nodes, '');
		if (done) { done(); }
	});
}
