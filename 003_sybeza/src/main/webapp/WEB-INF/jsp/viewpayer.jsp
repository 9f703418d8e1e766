<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewpayer</title></head><body>
<h2>viewpayer</h2>
<table border="1"><tr><th>payername</th></tr>
<c:forEach var="x" items="${payerList}"><tr><td><c:out value="${x.payername}"/></td><td><a href="deletepayer.html?pid=${x.payerid}">deletepayer</a> <a href="editpayer.html?pid=${x.payerid}">editpayer</a></td></tr></c:forEach></table>
<a href="addpayer.html">addpayer</a>
</body></html>
