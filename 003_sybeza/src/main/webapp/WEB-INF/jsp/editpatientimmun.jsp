<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editpatientimmun</title></head><body>
<h2>editpatientimmun</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
admindate <form:input path="admindate"/><br/>
comments <form:textarea path="comments"/><br/>
vaccinelotid <form:select path="vaccinelotid" items="${vaccinelotList}" itemValue="vaccinelotid" itemLabel="lotname"/><br/>
vaccinetypeid <form:select path="vaccinetypeid" items="${vaccinetypeList}" itemValue="vaccinetypeid" itemLabel="vaccinetypename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="patientimmunizations.html?pid=${pid}">patientimmunizations</a>
</body></html>
