<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>immunizationreport</title></head><body>
<h2>immunizationreport</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<a href="home.html">home</a> <a href="patientallergies.html?pid=${pid}">patientallergies</a> <a href="report/${sessionScope.immunizationReportName}">report/immunizationreport</a>
</body></html>
