<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientmessage</title>
<script src="dwr/engine.js"></script><script src="dwr/interface/PatientMessageController.js"></script>
<script>
function show(id){PatientMessageController.getMessageListById(0,''+id,function(h){document.getElementById('msg').innerHTML=h;});}
function closeDiv(){document.getElementById('msg').innerHTML='';}
</script></head><body>
<h2>patientmessage</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>from</th><th>subject</th><th>date</th><th>message</th></tr>
<c:forEach var="x" items="${patientMsgList}"><tr><td><c:out value="${x.name}"/></td><td><a href="#" onclick="show(${x.msgid});return false"><c:out value="${x.msgsubject}"/></a></td><td><c:out value="${x.msgdate}"/></td><td><c:out value="${x.msgbody}"/></td></tr></c:forEach></table>
<div id="msg"></div>
<a href="patienthome.html?pid=${pid}">patienthome</a>
</body></html>
