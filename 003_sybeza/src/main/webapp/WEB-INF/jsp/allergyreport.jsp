<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>allergyreport</title></head><body>
<h2>allergyreport</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
listSize: <c:out value="${listSize}"/><br/>
<a href="home.html">home</a> <a href="patientallergies.html?pid=${pid}">patientallergies</a> <a href="report/${sessionScope.allergyReportName}">report/allergyreport</a>
</body></html>
