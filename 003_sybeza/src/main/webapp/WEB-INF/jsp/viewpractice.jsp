<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewpractice</title></head><body>
<h2>viewpractice</h2>
<table border="1"><tr><th>practicename</th><th>practicetitle</th><th>phone</th><th>fax</th><th>timezonename</th></tr>
<c:forEach var="x" items="${practiceList}"><tr><td><c:out value="${x.practicename}"/></td><td><c:out value="${x.practicetitle}"/></td><td><c:out value="${x.phone}"/></td><td><c:out value="${x.fax}"/></td><td><c:out value="${x.timezonename}"/></td><td><a href="deletepractice.html?pid=${x.practiceid}">deletepractice</a> <a href="editpractice.html?pid=${x.practiceid}">editpractice</a></td></tr></c:forEach></table>
</body></html>
