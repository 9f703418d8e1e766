<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>advdirecdetails</title></head><body>
<h2>advdirecdetails</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
advid: <c:out value="${advid}"/><br/>
listSize: <c:out value="${listSize}"/><br/>
<table border="1"><tr><th>servicedate</th><th>directive</th></tr>
<c:forEach var="x" items="${advDirectiveList}"><tr><td><c:out value="${x.servicedate}"/></td><td><c:out value="${x.directive}"/></td><td><a href="advdirectivereport.html?advid=${x.advdirectiveid}&amp;pid=${pid}">advdirectivereport</a></td></tr></c:forEach></table>
</body></html>
