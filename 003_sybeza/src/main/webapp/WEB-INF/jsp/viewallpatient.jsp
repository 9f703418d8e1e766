<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewallpatient</title></head><body>
<h2>viewallpatient</h2>
<table border="1"><tr><th>patientid</th><th>fname</th><th>lname</th><th>dob</th><th>sex</th><th>phone</th><th>patientemail</th></tr>
<c:forEach var="x" items="${patientList}"><tr><td><c:out value="${x.patientid}"/></td><td><c:out value="${x.fname}"/></td><td><c:out value="${x.lname}"/></td><td><c:out value="${x.dob}"/></td><td><c:out value="${x.sex}"/></td><td><c:out value="${x.phone}"/></td><td><c:out value="${x.patientemail}"/></td><td><a href="deletepatientdetails.html?pid=${x.patientid}">deletepatientdetails</a> <a href="editpatientdetails.html?pid=${x.patientid}">editpatientdetails</a></td></tr></c:forEach></table>
<a href="addnewpatient.html">addnewpatient</a>
</body></html>
