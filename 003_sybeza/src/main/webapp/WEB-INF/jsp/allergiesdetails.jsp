<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>allergiesdetails</title></head><body>
<h2>allergiesdetails</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
aid: <c:out value="${aid}"/><br/>
listSize: <c:out value="${listSize}"/><br/>
<table border="1"><tr><th>allergytypename</th><th>allergysubtypename</th><th>allergyreactionname</th><th>allergyseverityname</th><th>startdate</th><th>comments</th></tr>
<c:forEach var="x" items="${patientAllergyList}"><tr><td><c:out value="${x.allergytypename}"/></td><td><c:out value="${x.allergysubtypename}"/></td><td><c:out value="${x.allergyreactionname}"/></td><td><c:out value="${x.allergyseverityname}"/></td><td><c:out value="${x.startdate}"/></td><td><c:out value="${x.comments}"/></td><td><a href="allergiesdetailsreport.html?aid=${x.allergyid}&amp;pid=${pid}">allergiesdetailsreport</a></td></tr></c:forEach></table>
</body></html>
