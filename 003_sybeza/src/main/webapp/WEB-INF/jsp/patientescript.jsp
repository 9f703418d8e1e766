<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientescript</title>
<script src="dwr/engine.js"></script><script src="dwr/interface/PatientEscriptController.js"></script>
<script>
function show(id){PatientEscriptController.getEScriptListById(0,''+id,function(h){document.getElementById('det').innerHTML=h;});}
function closeDiv(){document.getElementById('det').innerHTML='';}
</script></head><body>
<h2>patientescript</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>date</th><th>type</th><th>pharmacy</th><th>provider</th><th>script</th></tr>
<c:forEach var="x" items="${scriptList}"><tr><td><a href="#" onclick="show(${x.escriptid});return false"><c:out value="${x.scriptdate}"/></a></td><td><c:out value="${x.scripttype}"/></td><td><c:out value="${x.pharmacyname}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.script}"/></td></tr></c:forEach></table>
<div id="det"></div>
<p>appointments: <c:forEach var="a" items="${patientAppoList}"><c:out value="${a.appdate} ${a.starttime}"/>; </c:forEach></p>
<a href="patienthome.html?pid=${pid}">patienthome</a>
</body></html>
