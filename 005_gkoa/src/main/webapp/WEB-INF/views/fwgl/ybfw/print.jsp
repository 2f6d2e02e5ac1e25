<%@ page pageEncoding="UTF-8"%><%@ include file="../head.jspf"%>
<h3>发文稿纸</h3>
<%@ include file="../record.jspf"%>
<p><button onclick="window.print()">打印</button> <a href="javascript:history.back()">返回</a></p>
</body>
</html>
