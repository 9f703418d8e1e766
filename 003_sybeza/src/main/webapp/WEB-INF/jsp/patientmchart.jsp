<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientmchart</title></head><body>
<h2>patientmchart</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>chartdate</th><th>providername</th><th>subjective</th><th>assessment</th><th>plan</th></tr>
<c:forEach var="x" items="${patientMedicalChartList}"><tr><td><c:out value="${x.chartdate}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.subjective}"/></td><td><c:out value="${x.assessment}"/></td><td><c:out value="${x.plan}"/></td><td><a href="deletepatientmedicalchart.html?mcid=${x.chartid}&amp;pid=${pid}">deletepatientmedicalchart</a> <a href="editpatientmedicalchart.html?mcid=${x.chartid}&amp;pid=${pid}">editpatientmedicalchart</a> <a href="viewpatientmedicalchartdetails.html?mcid=${x.chartid}&amp;pid=${pid}">viewpatientmedicalchartdetails</a></td></tr></c:forEach></table>
<a href="addpatientmedicalchart.html?pid=${pid}">addpatientmedicalchart</a>
</body></html>
