<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addpharmacy</title></head><body>
<h2>addpharmacy</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
pharmacyname <form:input path="pharmacyname"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="viewpharmacy.html">viewpharmacy</a>
</body></html>
