<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewsubscription</title></head><body>
<h2>viewsubscription</h2>
<table border="1"><tr><th>subscriptiondescription</th><th>subscriptionvalue</th></tr>
<c:forEach var="x" items="${subscriptionList}"><tr><td><c:out value="${x.subscriptiondescription}"/></td><td><c:out value="${x.subscriptionvalue}"/></td><td><a href="editsubscription.html?sid=${x.subscriptionid}">editsubscription</a></td></tr></c:forEach></table>
</body></html>
