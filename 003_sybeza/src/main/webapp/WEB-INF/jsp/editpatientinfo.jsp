<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editpatientinfo</title></head><body>
<h2>editpatientinfo</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
patientemail <form:input path="patientemail"/><br/>
fname <form:input path="fname"/><br/>
lname <form:input path="lname"/><br/>
dob <form:input path="dob"/><br/>
address <form:input path="address"/><br/>
address2 <form:input path="address2"/><br/>
city <form:input path="city"/><br/>
state <form:input path="state"/><br/>
zip <form:input path="zip"/><br/>
country <form:input path="country"/><br/>
phone <form:input path="phone"/><br/>
mob <form:input path="mob"/><br/>
fax <form:input path="fax"/><br/>
sex <form:input path="sex"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="patientbasicinfo.html?pid=${pid}">patientbasicinfo</a>
</body></html>
