<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewalluser</title></head><body>
<h2>viewalluser</h2>
<table border="1"><tr><th>userid</th><th>name</th><th>email</th><th>phone</th><th>specialtyname</th><th>editlevelname</th></tr>
<c:forEach var="x" items="${doctorList}"><tr><td><c:out value="${x.userid}"/></td><td><c:out value="${x.fname} ${x.lname}"/></td><td><c:out value="${x.email}"/></td><td><c:out value="${x.phone}"/></td><td><c:out value="${x.specialtyname}"/></td><td><c:out value="${x.editlevelname}"/></td><td><a href="deleteuses.html?docid=${x.userid}">deleteuses</a> <a href="editdoctorprofile.html?docid=${x.userid}">editdoctorprofile</a></td></tr></c:forEach></table>
<a href="adduser.html">adduser</a>
</body></html>
