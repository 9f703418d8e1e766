<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addpatientadvdirective</title></head><body>
<h2>addpatientadvdirective</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
directive <form:textarea path="directive"/><br/>
servicedate <form:input path="servicedate"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="patientadvdirective.html?pid=${pid}">patientadvdirective</a>
</body></html>
