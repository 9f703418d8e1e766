<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientadvdirective</title></head><body>
<h2>patientadvdirective</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
listSize: <c:out value="${listSize}"/><br/>
<table border="1"><tr><th>servicedate</th><th>directive</th></tr>
<c:forEach var="x" items="${advDirectiveList}"><tr><td><c:out value="${x.servicedate}"/></td><td><c:out value="${x.directive}"/></td><td><a href="advdirectivedetails.html?advid=${x.advdirectiveid}&amp;pid=${pid}">advdirectivedetails</a> <a href="advdirectivereport.html?advid=${x.advdirectiveid}&amp;pid=${pid}">advdirectivereport</a> <a href="deletepatientadvdirective.html?advid=${x.advdirectiveid}&amp;pid=${pid}">deletepatientadvdirective</a> <a href="editpatientadvdirective.html?advid=${x.advdirectiveid}&amp;pid=${pid}">editpatientadvdirective</a></td></tr></c:forEach></table>
<a href="addpatientadvdirective.html?pid=${pid}">addpatientadvdirective</a>
</body></html>
