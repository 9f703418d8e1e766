<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewallergyreaction</title></head><body>
<h2>viewallergyreaction</h2>
<table border="1"><tr><th>allergylocationname</th><th>allergyreactionname</th></tr>
<c:forEach var="x" items="${allergyreactionList}"><tr><td><c:out value="${x.allergylocationname}"/></td><td><c:out value="${x.allergyreactionname}"/></td><td><a href="deleteallergyreaction.html?arid=${x.allergyreactionid}">deleteallergyreaction</a> <a href="editallergyreaction.html?arid=${x.allergyreactionid}">editallergyreaction</a></td></tr></c:forEach></table>
<a href="addallergyreaction.html">addallergyreaction</a>
</body></html>
