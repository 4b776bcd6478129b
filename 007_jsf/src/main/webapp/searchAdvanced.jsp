<%@ include file="/WEB-INF/searchPage.jspf" %>
