<%-- the start page is the search --%><% response.sendRedirect("search.jsf"); %>
