<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientdocument</title></head><body>
<h2>patientdocument</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>documentname</th><th>documenttypename</th><th>uploaddate</th><th>providername</th><th>comments</th></tr>
<c:forEach var="x" items="${documentList}"><tr><td><c:out value="${x.documentname}"/></td><td><c:out value="${x.documenttypename}"/></td><td><c:out value="${x.uploaddate}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.comments}"/></td></tr></c:forEach></table>
<table border="1"><tr><th>appdate</th><th>starttime</th><th>providername</th><th>patientname</th><th>note</th><th>status</th></tr>
<c:forEach var="y" items="${patientAppoList}"><tr><td><c:out value="${y.appdate}"/></td><td><c:out value="${y.starttime}"/></td><td><c:out value="${y.providername}"/></td><td><c:out value="${y.patientname}"/></td><td><c:out value="${y.note}"/></td><td><c:out value="${y.status}"/></td></tr></c:forEach></table>
</body></html>
