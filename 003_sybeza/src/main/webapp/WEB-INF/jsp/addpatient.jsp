<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addpatient</title></head><body>
<h2>addpatient</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
patientemail <form:input path="patientemail"/><br/>
fname <form:input path="fname"/><br/>
lname <form:input path="lname"/><br/>
dob <form:input path="dob"/><br/>
address <form:input path="address"/><br/>
phone <form:input path="phone"/><br/>
sex <form:input path="sex"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewpatient.html">viewpatient</a>
</body></html>
