<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editfecilities</title></head><body>
<h2>editfecilities</h2>
<table border="1"><tr><th>practicename</th><th>practicetitle</th><th>phone</th><th>fax</th><th>timezonename</th></tr>
<c:forEach var="x" items="${practiceList}"><tr><td><c:out value="${x.practicename}"/></td><td><c:out value="${x.practicetitle}"/></td><td><c:out value="${x.phone}"/></td><td><c:out value="${x.fax}"/></td><td><c:out value="${x.timezonename}"/></td></tr></c:forEach></table>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
facilitiesname <form:input path="facilitiesname"/><br/>
address <form:input path="address"/><br/>
phone <form:input path="phone"/><br/>
fax <form:input path="fax"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewfacilities.html">viewfacilities</a>
</body></html>
