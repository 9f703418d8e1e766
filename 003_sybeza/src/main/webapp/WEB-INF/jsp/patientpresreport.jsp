<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientpresreport</title></head><body>
<h2>patientpresreport</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<a href="home.html">home</a> <a href="patientrxlist.html?pid=${pid}">patientrxlist</a> <a href="report/${sessionScope.prescriptionReportName}">report/prescription</a>
</body></html>
