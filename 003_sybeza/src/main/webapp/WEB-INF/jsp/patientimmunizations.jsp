<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientimmunizations</title></head><body>
<h2>patientimmunizations</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
listSize: <c:out value="${listSize}"/><br/>
<table border="1"><tr><th>vaccinetypename</th><th>vaccinelotname</th><th>admindate</th><th>providername</th><th>comments</th></tr>
<c:forEach var="x" items="${patientImmunizationList}"><tr><td><c:out value="${x.vaccinetypename}"/></td><td><c:out value="${x.vaccinelotname}"/></td><td><c:out value="${x.admindate}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.comments}"/></td><td><a href="deletepatientimmunizations.html?immunId=${x.patientimmunizationid}&amp;pid=${pid}">deletepatientimmunizations</a> <a href="editpatientimmunizations.html?immunId=${x.patientimmunizationid}&amp;pid=${pid}">editpatientimmunizations</a> <a href="patientimmunizationsdetails.html?immunId=${x.patientimmunizationid}&amp;pid=${pid}">patientimmunizationsdetails</a></td></tr></c:forEach></table>
<a href="addpatientimmunizations.html?pid=${pid}">addpatientimmunizations</a>
</body></html>
