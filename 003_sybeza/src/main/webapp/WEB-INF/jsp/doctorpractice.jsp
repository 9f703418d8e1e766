<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>doctorpractice</title></head><body>
<h2>doctorpractice</h2>
<table border="1"><tr><th>practicename</th><th>practicetitle</th><th>phone</th><th>fax</th><th>timezonename</th></tr>
<c:forEach var="x" items="${practiceList}"><tr><td><c:out value="${x.practicename}"/></td><td><c:out value="${x.practicetitle}"/></td><td><c:out value="${x.phone}"/></td><td><c:out value="${x.fax}"/></td><td><c:out value="${x.timezonename}"/></td></tr></c:forEach></table>
<a href="editdoctorpractice.html">editdoctorpractice</a>
</body></html>
