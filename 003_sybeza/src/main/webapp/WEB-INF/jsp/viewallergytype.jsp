<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewallergytype</title></head><body>
<h2>viewallergytype</h2>
<table border="1"><tr><th>allergytypename</th></tr>
<c:forEach var="x" items="${allergytypeList}"><tr><td><c:out value="${x.allergytypename}"/></td><td><a href="deleteallergytype.html?atid=${x.allergytypeid}">deleteallergytype</a> <a href="editallergytype.html?atid=${x.allergytypeid}">editallergytype</a></td></tr></c:forEach></table>
<a href="addallergytype.html">addallergytype</a>
</body></html>
