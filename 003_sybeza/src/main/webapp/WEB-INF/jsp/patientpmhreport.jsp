<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientpmhreport</title></head><body>
<h2>patientpmhreport</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<a href="home.html">home</a> <a href="pastmedicalhistory.html?pid=${pid}">pastmedicalhistory</a> <a href="report/${sessionScope.pmhReportName}">report/pmhreport</a>
</body></html>
