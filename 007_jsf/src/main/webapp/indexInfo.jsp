<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<%-- the index: documents, last change, version, documents by MIME type and repository --%>
<html>
<head><title>MiriDor IS index</title></head>
<body>
<f:view>
<%@ include file="/WEB-INF/menu.jspf" %>
<h2>Index</h2>
<h:panelGrid columns="2" rendered="#{indexInfoBean.indexInfo != null}">
	<h:outputText value="Documents"/><h:outputText value="#{indexInfoBean.indexInfo.indexSize}"/>
	<h:outputText value="Last change"/><h:outputText value="#{indexInfoBean.indexInfo.indexUpdate}"><f:convertDateTime type="both"/></h:outputText>
	<h:outputText value="Version"/><h:outputText value="#{indexInfoBean.indexInfo.version}"/>
	<h:outputText value="MIME types" rendered="#{not empty indexInfoBean.indexInfo.mimeTypeInfo}"/>
	<h:dataTable value="#{indexInfoBean.indexInfo.mimeTypeInfo}" var="m" rendered="#{not empty indexInfoBean.indexInfo.mimeTypeInfo}">
		<h:column><h:outputText value="#{m.name}: #{m.freq}"/></h:column></h:dataTable>
	<h:outputText value="Repositories" rendered="#{not empty indexInfoBean.indexInfo.repoInfo}"/>
	<h:dataTable value="#{indexInfoBean.indexInfo.repoInfo}" var="r" rendered="#{not empty indexInfoBean.indexInfo.repoInfo}">
		<h:column><h:outputText value="#{r.name}: #{r.freq}"/></h:column></h:dataTable>
</h:panelGrid>
<h:outputText value="There is no index yet: run a crawl." rendered="#{indexInfoBean.indexInfo == null}"/>
</f:view>
</body>
</html>
