<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editvaccinetype</title></head><body>
<h2>editvaccinetype</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
vaccinetypename <form:input path="vaccinetypename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="viewvaccinetype.html">viewvaccinetype</a>
</body></html>
