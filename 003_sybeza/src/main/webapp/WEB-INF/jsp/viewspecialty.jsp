<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewspecialty</title></head><body>
<h2>viewspecialty</h2>
<table border="1"><tr><th>specialityname</th></tr>
<c:forEach var="x" items="${specialtyList}"><tr><td><c:out value="${x.specialityname}"/></td><td><a href="deletespecialty.html?spid=${x.specialityid}">deletespecialty</a> <a href="editspecialty.html?spid=${x.specialityid}">editspecialty</a></td></tr></c:forEach></table>
<a href="addspecialty.html">addspecialty</a>
</body></html>
