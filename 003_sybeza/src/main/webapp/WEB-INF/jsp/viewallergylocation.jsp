<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewallergylocation</title></head><body>
<h2>viewallergylocation</h2>
<table border="1"><tr><th>allergylocationname</th></tr>
<c:forEach var="x" items="${allergylocationList}"><tr><td><c:out value="${x.allergylocationname}"/></td><td><a href="deleteallergylocation.html?alid=${x.allergylocationid}">deleteallergylocation</a> <a href="editallergylocation.html?alid=${x.allergylocationid}">editallergylocation</a></td></tr></c:forEach></table>
<a href="addallergylocation.html">addallergylocation</a>
</body></html>
