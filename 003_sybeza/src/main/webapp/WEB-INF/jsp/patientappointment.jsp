<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientappointment</title></head><body>
<h2>patientappointment</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>appdate</th><th>starttime</th><th>providername</th><th>patientname</th><th>note</th><th>status</th></tr>
<c:forEach var="x" items="${patientAppoList}"><tr><td><c:out value="${x.appdate}"/></td><td><c:out value="${x.starttime}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.patientname}"/></td><td><c:out value="${x.note}"/></td><td><c:out value="${x.status}"/></td></tr></c:forEach></table>
</body></html>
