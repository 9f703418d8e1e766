<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addvaccinelot</title></head><body>
<h2>addvaccinelot</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
dosesremaining <form:input path="dosesremaining"/><br/>
expdate <form:input path="expdate"/><br/>
lotname <form:input path="lotname"/><br/>
manufacturer <form:input path="manufacturer"/><br/>
status <form:input path="status"/><br/>
vaccinetypeid <form:select path="vaccinetypeid" items="${vaccineTypeList}" itemValue="vaccinetypeid" itemLabel="vaccinetypename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewallvaccine.html">viewallvaccine</a>
</body></html>
