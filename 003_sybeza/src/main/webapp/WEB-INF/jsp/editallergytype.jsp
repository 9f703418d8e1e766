<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editallergytype</title></head><body>
<h2>editallergytype</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
allergytypename <form:input path="allergytypename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="viewallergytype.html">viewallergytype</a>
</body></html>
