<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewdocument</title>
<script src="dwr/engine.js"></script><script src="dwr/interface/ViewDocumentController.js"></script>
<script>
function show(id){ViewDocumentController.getDocumentListById(0,''+id,function(h){document.getElementById('det').innerHTML=h;});}
function closeDiv(){document.getElementById('det').innerHTML='';}
</script></head><body>
<h2>viewdocument</h2>
<table border="1"><tr><th>name</th><th>type</th><th>date</th><th>provider</th><th>file</th><th></th></tr>
<c:forEach var="x" items="${documentList}"><tr><td><a href="#" onclick="show(${x.documentid});return false"><c:out value="${x.documentname}"/></a></td><td><c:out value="${x.documenttypename}"/></td><td><c:out value="${x.uploaddate}"/></td><td><c:out value="${x.providername}"/></td><td><a href="documents/<c:out value="${x.filename}"/>"><c:out value="${x.filename}"/></a></td>
<td><a href="editdocument.html?did=${x.documentid}">edit</a> <a href="signeddocument.html?did=${x.documentid}">sign</a> <a href="deletedocument.html?did=${x.documentid}">delete</a></td></tr></c:forEach></table>
<div id="det"></div>
<a href="adddocument.html">adddocument</a> <a href="viewsingeddocument.html">signed documents</a>
</body></html>
