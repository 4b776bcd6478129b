<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<%-- a page's content (PageViewBean) --%>
<html>
<head><title>MiriDor IS page</title></head>
<body>
<f:view>
<%@ include file="/WEB-INF/menu.jspf" %>
<h:outputText value="#{pageView.pageContent}" escape="false"/>
</f:view>
</body>
</html>
