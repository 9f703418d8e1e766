<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>advdercreport</title></head><body>
<h2>advdercreport</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<a href="home.html">home</a> <a href="patientadvdirective.html?pid=${pid}">patientadvdirective</a> <a href="report/${sessionScope.advDirectiveReportName}">report/advderecreport</a>
</body></html>
