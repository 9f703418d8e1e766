<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewvaccinetype</title></head><body>
<h2>viewvaccinetype</h2>
<table border="1"><tr><th>vaccinetypename</th></tr>
<c:forEach var="x" items="${vaccinetypeList}"><tr><td><c:out value="${x.vaccinetypename}"/></td><td><a href="deletevaccinetype.html?vid=${x.vaccinetypeid}">deletevaccinetype</a> <a href="editvaccinetype.html?vid=${x.vaccinetypeid}">editvaccinetype</a></td></tr></c:forEach></table>
<a href="addvaccinetype.html">addvaccinetype</a>
</body></html>
