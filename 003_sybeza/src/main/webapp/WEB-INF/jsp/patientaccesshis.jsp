<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientaccesshis</title></head><body>
<h2>patientaccesshis</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>accessdate</th><th>providername</th><th>practicename</th></tr>
<c:forEach var="x" items="${patientAccessHis}"><tr><td><c:out value="${x.accessdate}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.practicename}"/></td></tr></c:forEach></table>
</body></html>
