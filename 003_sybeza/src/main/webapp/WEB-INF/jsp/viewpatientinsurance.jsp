<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewpatientinsurance</title></head><body>
<h2>viewpatientinsurance</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>payername</th><th>planname</th><th>groupnumber</th><th>insuredidno</th><th>priority</th><th>startdate</th><th>enddate</th></tr>
<c:forEach var="x" items="${patientInsuList}"><tr><td><c:out value="${x.payername}"/></td><td><c:out value="${x.planname}"/></td><td><c:out value="${x.groupnumber}"/></td><td><c:out value="${x.insuredidno}"/></td><td><c:out value="${x.priority}"/></td><td><c:out value="${x.startdate}"/></td><td><c:out value="${x.enddate}"/></td><td><a href="deletepatientinsurance.html?pInsuid=${x.patientinsuid}&amp;pid=${pid}">deletepatientinsurance</a> <a href="editpatientinsurance.html?pInsuid=${x.patientinsuid}&amp;pid=${pid}">editpatientinsurance</a></td></tr></c:forEach></table>
<a href="addpatientinsurance.html?pid=${pid}">addpatientinsurance</a>
</body></html>
