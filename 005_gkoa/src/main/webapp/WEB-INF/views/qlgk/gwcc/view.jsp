<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公务出差</title><script>var ctx = '${ctx}';</script><script src="${ctx}/static/js/app.js"></script><script src="${ctx}/static/js/qlgk.js"></script></head>
<body>
	<p>当前环节：${empty stepname ? '完成' : stepname}</p>
	<table border="1">
		<tr><th>申请人</th><td>${vo.sqrname}</td><th>部门</th><td>${vo.sqbmname}</td><th>申请日期</th><td><fmt:formatDate value="${vo.sqdate}" pattern="yyyy-MM-dd"/></td></tr>
		<tr><th>出差事由</th><td colspan="5">${vo.sqreason}</td></tr>
		<tr><th>同行人员</th><td colspan="3">${vo.txry}</td><th>人数</th><td>${vo.ccrs}</td></tr>
		<c:forEach begin="1" end="4" var="i">
			<c:set var="sd" value="${vo['startdate'.concat(i)]}"/>
			<c:if test="${not empty sd}"><tr><th>行程${i}</th><td colspan="5"><fmt:formatDate value="${sd}" pattern="yyyy-MM-dd"/> ${vo['startaddr'.concat(i)]} — <fmt:formatDate value="${vo['enddate'.concat(i)]}" pattern="yyyy-MM-dd"/> ${vo['endaddr'.concat(i)]}</td></tr></c:if>
		</c:forEach>
		<tr><th>交通工具</th><td>${vo.jtgj}</td><th>单位派车</th><td>${vo.sfdwpc}</td><th>驾驶员</th><td>${vo.jsy}</td></tr>
		<tr><th>其他补充</th><td colspan="3">${vo.qtbc}</td><th>备注</th><td>${vo.remark}</td></tr>
		<tr><th>申请</th><td colspan="5">${vo.sq}</td></tr>
		<tr><th>部门审核</th><td colspan="5">${vo.bmsh}</td></tr>
		<tr><th>综合科审核</th><td colspan="5">${vo.zhksh}</td></tr>
		<tr><th>分管领导审批</th><td colspan="5">${vo.fgldsp}</td></tr>
		<tr><th>主要领导审批</th><td colspan="5">${vo.zyldsp}</td></tr>
		<tr><th>申请人确定</th><td colspan="5">${vo.sqrqr}</td></tr>
		<tr><th>附件</th><td colspan="5"><c:forEach items="${acc}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach></td></tr>
	</table>
	<%-- 申请环节提交；其后环节只有待办人（flag为2）办理 --%>
	<c:if test="${not empty taskId && (flag == '2' || stepname == '申请')}">
		<form id="wf">
			<input type="hidden" name="id" value="${vo.id}"><input type="hidden" name="taskId" value="${taskId}"><input type="hidden" name="wfid" value="gwcc">
			
			<c:if test="${stepname == '申请'}"><a href="${ctx}/gwcc/edit?id=${vo.id}&flag=${flag}&rflag=${rflag}">修改</a></c:if>
			<p>${opflag == 1 ? '审批意见' : '申请说明'}<textarea name="opStr"></textarea> 签名：${qm}</p>
			<input type="button" value="通过" onclick="wfPass(this.form, '/gwcc')">
			<c:if test="${stepname != '申请'}"><input type="button" value="退回" onclick="wfBack(this.form, '/gwcc')"></c:if>
		</form>
	</c:if>
	<p><a href="${ctx}/gwcc/print?id=${vo.id}">打印审批单</a> <a href="${ctx}/wf/task/hisWf?id=${vo.id}">办理历史</a> <a href="${ctx}/gwcc/main">返回</a> <span id="msg"></span></p>
</body>
</html>
