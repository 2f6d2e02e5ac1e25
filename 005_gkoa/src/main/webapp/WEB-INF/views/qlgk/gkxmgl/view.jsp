<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>项目立项</title><script>var ctx = '${ctx}';</script><script src="${ctx}/static/js/app.js"></script><script src="${ctx}/static/js/qlgk.js"></script></head>
<body>
	<p>${menuPath}</p>
	<table border="1">
		<tr><th>标题</th><td>${vo.title}</td></tr>
		<tr><th>立项日期</th><td><fmt:formatDate value="${vo.establish_time}" pattern="yyyy-MM-dd"/></td></tr>
		<tr><th>项目情况</th><td>${vo.project_information}</td></tr>
		<tr><th>附件说明</th><td>${vo.annex}</td></tr>
		<tr><th>财政补助（万元）</th><td>${vo.financial_subsidy}</td></tr>
		<tr><th>专家咨询意见</th><td>${vo.expert_opinion}</td></tr>
		<tr><th>附件</th><td><c:forEach items="${acc}" var="fj"><a href="${ctx}/accessory/download?id=${fj.id}">${fj.name}</a> <a href="javascript:viewpdf('${ctx}', '${fj.id}')">预览</a> </c:forEach></td></tr>
	</table>
	<table border="1">
		<tr><th>项目名称</th><th>申报单位</th><th>项目负责人</th><th>预计开工</th><th>预计完工</th><th>总投资</th><th>申请资金</th></tr>
		<c:forEach items="${vo.projects}" var="p">
			<tr><td>${p.project_name}</td><td>${p.apply_company}</td><td>${p.project_loader}</td>
				<td><fmt:formatDate value="${p.expected_start_time}" pattern="yyyy-MM-dd"/></td><td><fmt:formatDate value="${p.expected_end_time}" pattern="yyyy-MM-dd"/></td>
				<td>${p.total_fund}</td><td>${p.apply_fund}</td></tr>
		</c:forEach>
	</table>
	<%-- 上报形式审查后项目汇总表环节提交；其后环节只有待办人（flag为2）办理 --%>
	<c:if test="${not empty taskId && (flag == '2' || opflag == 0)}">
		<form id="wf">
			<input type="hidden" name="id" value="${vo.id}"><input type="hidden" name="taskId" value="${taskId}"><input type="hidden" name="wfid" value="gkxmgl">
			
			<c:if test="${flag != '2'}"><a href="${ctx}/gkxmgl/edit?id=${vo.id}&flag=${flag}&rflag=${rflag}">修改</a></c:if>
			${opflag == 1 ? '专家咨询意见' : '办理意见'}<textarea name="opStr"></textarea>
			<input type="button" value="通过" onclick="wfPass(this.form, '/gkxmgl')">
			<c:if test="${flag == '2'}"><input type="button" value="退回" onclick="wfBack(this.form, '/gkxmgl')"></c:if>
		</form>
	</c:if>
	<p><a href="${ctx}/wf/task/hisWf?id=${vo.id}">办理历史</a> <a href="${ctx}/gkxmgl/main">返回</a> <span id="msg"></span></p>
</body>
</html>
