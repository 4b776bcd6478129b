<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the query log: top queries, unsatisfied queries, clicked results and repositories, of all time and of the last days --%>
<html>
<head><title>MiriDor IS statistics</title></head>
<body>
<f:view>
<%@ include file="/WEB-INF/menu.jspf" %>
<c:forEach var="period" items="allTime,lastDays">
	<c:set var="st" value="${statisticBean[period]}"/>
	<h2><c:out value="${period == 'allTime' ? 'All time' : 'The last '}"/><c:if test="${period == 'lastDays'}">${statisticBean.numLastDays} days</c:if></h2>
	<table border="1" cellpadding="4" style="border-collapse: collapse"><tr valign="top">
	<td><b>Top queries</b><c:forEach items="${st.topQueries}" var="t"><br/><c:out value="${t.entity}"/> (${t.freq})</c:forEach></td>
	<td><b>Unsatisfied queries (hits)</b><c:forEach items="${st.topUnsatisfiedQueries}" var="t"><br/><c:out value="${t.entity}"/> (${t.freq})</c:forEach></td>
	<td><b>Clicked results</b><c:forEach items="${st.topResults}" var="t"><br/><c:out value="${t.entity.label}"/> (${t.freq})</c:forEach></td>
	<td><b>Repositories clicked</b><c:forEach items="${st.topRepositories}" var="t"><br/>${t.entity.repoId} (${t.freq})</c:forEach></td>
	</tr></table>
</c:forEach>
</f:view>
</body>
</html>
