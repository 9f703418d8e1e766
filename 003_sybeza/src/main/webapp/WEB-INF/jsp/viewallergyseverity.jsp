<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewallergyseverity</title></head><body>
<h2>viewallergyseverity</h2>
<table border="1"><tr><th>allergyseverityname</th></tr>
<c:forEach var="x" items="${allergyseverityList}"><tr><td><c:out value="${x.allergyseverityname}"/></td><td><a href="deleteallergyseverity.html?asid=${x.allergyseverityid}">deleteallergyseverity</a> <a href="editallergyseverity.html?asid=${x.allergyseverityid}">editallergyseverity</a></td></tr></c:forEach></table>
<a href="addallergyseverity.html">addallergyseverity</a>
</body></html>
