<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientmchartdetails</title></head><body>
<h2>patientmchartdetails</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
mcid: <c:out value="${mcid}"/><br/>
<table border="1"><tr><th>chartdate</th><th>providername</th><th>subjective</th><th>assessment</th><th>plan</th></tr>
<c:forEach var="x" items="${mChartList}"><tr><td><c:out value="${x.chartdate}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.subjective}"/></td><td><c:out value="${x.assessment}"/></td><td><c:out value="${x.plan}"/></td><td><a href="patientmchartreport.html?mcid=${x.chartid}&amp;pid=${pid}">patientmchartreport</a></td></tr></c:forEach></table>
<a href="home.html">home</a> <a href="patientmchartdetails.html?pid=${pid}">patientmchartdetails</a> <a href="report/${sessionScope.mChartReportName}">report/madicalchart</a>
</body></html>
