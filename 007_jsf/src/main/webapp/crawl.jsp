<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<%-- every crawl of crawl_config.xml with its state, times, repositories and the logs of its runs --%>
<html>
<head><title>MiriDor IS crawls</title><style>td { vertical-align: top }</style></head>
<body>
<f:view>
<%@ include file="/WEB-INF/menu.jspf" %>
<h2>Crawls</h2>
<h:form id="crawls">
<h:dataTable value="#{crawlBean.crawls}" var="c" border="1" cellpadding="4" style="border-collapse: collapse">
	<h:column>
		<f:facet name="header"><h:outputText value="Crawl"/></f:facet>
		<h:outputText value="#{c.info.crawlId}: #{c.info.crawlName}"/><br/>
		<h:commandLink value="start" action="#{crawlBean.actionStart}" rendered="#{!c.info.running}"><f:param name="crawlId" value="#{c.info.crawlId}"/></h:commandLink>
		<h:commandLink value="stop" action="#{crawlBean.actionStop}" rendered="#{c.info.running}"><f:param name="crawlId" value="#{c.info.crawlId}"/></h:commandLink>
	</h:column>
	<h:column>
		<f:facet name="header"><h:outputText value="State"/></f:facet>
		<h:outputText value="#{c.info.running ? 'running' : 'not running'}, #{c.info.numDocs} documents"/><br/>
		<h:outputText value="started "/><h:outputText value="#{c.info.startTime}"><f:convertDateTime type="both"/></h:outputText><br/>
		<h:outputText value="stopped "/><h:outputText value="#{c.info.stopTime}"><f:convertDateTime type="both"/></h:outputText>
		<h:dataTable value="#{c.info.lastLogMessages}" var="m"><h:column><h:outputText value="#{m}"/></h:column></h:dataTable>
	</h:column>
	<h:column>
		<f:facet name="header"><h:outputText value="Repositories"/></f:facet>
		<h:dataTable value="#{c.info.repositories}" var="r">
			<h:column><h:outputText value="#{r.repoId}: #{r.repoName} (#{r.srcType}, #{r.connectURL})"/></h:column>
			<h:column><h:commandLink value="log" action="#{crawlBean.actionRepoShow}"><f:param name="repoId" value="#{r.repoId}"/></h:commandLink></h:column>
		</h:dataTable>
	</h:column>
	<h:column>
		<f:facet name="header"><h:outputText value="Runs (added, updated, removed, unchanged, errors)"/></f:facet>
		<h:dataTable value="#{c.logs}" var="l">
			<h:column><h:outputText value="#{l.startTime}"><f:convertDateTime type="both"/></h:outputText></h:column>
			<h:column><h:outputText value="#{l.stopTime}"><f:convertDateTime type="both"/></h:outputText></h:column>
			<h:column><h:outputText value="#{l.fileSummary.added}, #{l.fileSummary.updated}, #{l.fileSummary.removed}, #{l.fileSummary.noop}, #{l.fileSummary.error}"/></h:column>
		</h:dataTable>
	</h:column>
</h:dataTable>
</h:form>
</f:view>
</body>
</html>
