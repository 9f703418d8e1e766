<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewsingeddocument</title></head><body>
<h2>viewsingeddocument</h2>
<table border="1"><tr><th>documentname</th><th>documenttypename</th><th>uploaddate</th><th>providername</th><th>comments</th></tr>
<c:forEach var="x" items="${documentList}"><tr><td><c:out value="${x.documentname}"/></td><td><c:out value="${x.documenttypename}"/></td><td><c:out value="${x.uploaddate}"/></td><td><c:out value="${x.providername}"/></td><td><c:out value="${x.comments}"/></td><td><a href="editdocument.html?did=${x.documentid}">editdocument</a></td></tr></c:forEach></table>
</body></html>
