<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientrxdetails</title></head><body>
<h2>patientrxdetails</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
presid: <c:out value="${presid}"/><br/>
<table border="1"><tr><th>presdate</th><th>providername</th><th>medicinename</th><th>appdate</th></tr>
<c:forEach var="x" items="${prescriptionList}"><tr><td><c:out value="${x.presdate}"/></td><td><c:out value="${x.providername}"/></td><td><c:forEach var="m" items="${x.medicineList}"><c:out value="${m.madicinename}"/> <c:out value="${m.description}"/><br/></c:forEach></td><td><c:out value="${x.appdate}"/></td><td><a href="patientprescriptionreport.html?pid=${pid}&amp;presid=${x.prescriptionid}">patientprescriptionreport</a></td></tr></c:forEach></table>
</body></html>
