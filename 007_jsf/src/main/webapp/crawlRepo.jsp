<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- the log of the repository chosen on the crawl page (CrawlBean.actionRepoShow): each run's files --%>
<html>
<head><title>MiriDor IS repository log</title></head>
<body>
<f:view>
<%@ include file="/WEB-INF/menu.jspf" %>
<h2>Repository log</h2>
<c:forEach items="${crawlBean.repositoryLogs}" var="log">
	<h3>Repository ${log.repoId}, run <c:out value="${log.crawlLogId}"/></h3>
	<p><fmt:formatDate value="${log.startTime}" type="both"/> to <fmt:formatDate value="${log.stopTime}" type="both"/>:
		${log.fileSummary.added} added, ${log.fileSummary.updated} updated, ${log.fileSummary.removed} removed,
		${log.fileSummary.noop} unchanged, ${log.fileSummary.error} errors</p>
	<p>Added:</p><ul><c:forEach items="${log.addedFiles}" var="file"><li><c:out value="${file}"/></li></c:forEach></ul>
	<p>Updated:</p><ul><c:forEach items="${log.updatedFiles}" var="file"><li><c:out value="${file}"/></li></c:forEach></ul>
	<p>Removed:</p><ul><c:forEach items="${log.removedFiles}" var="file"><li><c:out value="${file}"/></li></c:forEach></ul>
	<p>Errors:</p><ul><c:forEach items="${log.errorFiles}" var="e"><li><c:out value="${e.key}"/>: <c:out value="${e.value}"/></li></c:forEach></ul>
</c:forEach>
</f:view>
</body>
</html>
