<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>inbox</title></head><body>
<h2>inbox</h2>
<table border="1"><tr><th>name</th><th>msgsubject</th><th>msgdate</th><th>msgbody</th></tr>
<c:forEach var="x" items="${messageList}"><tr><td><c:out value="${x.name}"/></td><td><c:out value="${x.msgsubject}"/></td><td><c:out value="${x.msgdate}"/></td><td><c:out value="${x.msgbody}"/></td><td><a href="viewmessagebody.html?mid=${x.msgid}">viewmessagebody</a></td></tr></c:forEach></table>
<a href="newmessage.html">newmessage</a>
</body></html>
