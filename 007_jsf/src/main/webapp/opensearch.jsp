<?xml version="1.0" encoding="UTF-8"?>
<%@ page contentType="application/opensearchdescription+xml; charset=UTF-8" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<%-- the OpenSearch description, so a browser can add the search --%>
<f:view><OpenSearchDescription xmlns="http://a9.com/-/spec/opensearch/1.1/">
<ShortName>MiriDor IS</ShortName>
<Description>MiriDor IS enterprise search</Description>
<InputEncoding>UTF-8</InputEncoding>
<Url type="text/html" template="<h:outputText value="#{openSearchBean.absoluteUrlPath}"/>search.jsf?searchString={searchTerms}"/>
</OpenSearchDescription></f:view>
