<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientchart</title></head><body>
<h2>patientchart</h2>
<form method="get">record no <input name="recno" value="<c:out value="${recno}"/>"/> first name <input name="fname" value="<c:out value="${fname}"/>"/> last name <input name="lname" value="<c:out value="${lname}"/>"/> dob <input name="dob" value="<c:out value="${dob}"/>"/> <input type="submit" value="Search"/></form>
<table border="1"><tr><th>patientid</th><th>name</th><th>dob</th><th>sex</th><th>phone</th></tr>
<c:forEach var="x" items="${patientList}"><tr><td><a href="patienthome.html?pid=${x.patientid}"><c:out value="${x.patientid}"/></a></td><td><c:out value="${x.fname} ${x.lname}"/></td><td><c:out value="${x.dob}"/></td><td><c:out value="${x.sex}"/></td><td><c:out value="${x.phone}"/></td></tr></c:forEach></table>
<a href="addpatient.html">addpatient</a>
</body></html>
