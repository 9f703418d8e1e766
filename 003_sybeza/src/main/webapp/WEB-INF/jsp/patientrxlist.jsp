<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientrxlist</title></head><body>
<h2>patientrxlist</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
listSize: <c:out value="${listSize}"/><br/>
<table border="1"><tr><th>presdate</th><th>providername</th><th>medicinename</th><th>appdate</th></tr>
<c:forEach var="x" items="${prescriptionList}"><tr><td><c:out value="${x.presdate}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.medicinename}"/></td><td><c:out value="${x.appdate}"/></td><td><a href="deletepatientmedicationlist.html?pid=${pid}&amp;presid=${x.prescriptionid}">deletepatientmedicationlist</a> <a href="editpatientmedicationlist.html?pid=${pid}&amp;presid=${x.prescriptionid}">editpatientmedicationlist</a> <a href="medicationdetails.html?pid=${pid}&amp;presid=${x.prescriptionid}">medicationdetails</a> <a href="patientprescriptionreport.html?pid=${pid}&amp;presid=${x.prescriptionid}">patientprescriptionreport</a></td></tr></c:forEach></table>
<a href="addpatientmedicationlist.html?pid=${pid}">addpatientmedicationlist</a>
</body></html>
