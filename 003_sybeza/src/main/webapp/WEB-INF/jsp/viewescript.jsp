<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewescript</title></head><body>
<h2>viewescript</h2>
<table border="1"><tr><th>scriptdate</th><th>scripttype</th><th>pharmacyname</th><th>providername</th><th>patientname</th><th>script</th></tr>
<c:forEach var="x" items="${scriptList}"><tr><td><c:out value="${x.scriptdate}"/></td><td><c:out value="${x.scripttype}"/></td><td><c:out value="${x.pharmacyname}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.patientname}"/></td><td><c:out value="${x.script}"/></td><td><a href="deleteescript.html?sid=${x.escriptid}">deleteescript</a> <a href="editescript.html?sid=${x.escriptid}">editescript</a></td></tr></c:forEach></table>
<a href="addescript.html">addescript</a>
</body></html>
