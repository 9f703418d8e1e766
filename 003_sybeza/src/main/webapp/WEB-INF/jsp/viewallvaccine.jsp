<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewallvaccine</title></head><body>
<h2>viewallvaccine</h2>
<table border="1"><tr><th>lotname</th><th>vaccinetypename</th><th>manufacturer</th><th>expdate</th><th>dosesremaining</th></tr>
<c:forEach var="x" items="${vaccineList}"><tr><td><c:out value="${x.lotname}"/></td><td><c:out value="${x.vaccinetypename}"/></td><td><c:out value="${x.manufacturer}"/></td><td><c:out value="${x.expdate}"/></td><td><c:out value="${x.dosesremaining}"/></td><td><a href="deletevaccine.html?vid=${x.vaccinelotid}">deletevaccine</a> <a href="editvaccinelot.html?vid=${x.vaccinelotid}">editvaccinelot</a></td></tr></c:forEach></table>
<a href="addvaccinelot.html">addvaccinelot</a>
</body></html>
