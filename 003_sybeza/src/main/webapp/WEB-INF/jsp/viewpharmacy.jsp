<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewpharmacy</title></head><body>
<h2>viewpharmacy</h2>
<table border="1"><tr><th>pharmacyname</th></tr>
<c:forEach var="x" items="${pharmacyList}"><tr><td><c:out value="${x.pharmacyname}"/></td><td><a href="deletepharmacy.html?pid=${x.pharmacyid}">deletepharmacy</a> <a href="editpharmacy.html?pid=${x.pharmacyid}">editpharmacy</a></td></tr></c:forEach></table>
<a href="addpharmacy.html">addpharmacy</a>
</body></html>
