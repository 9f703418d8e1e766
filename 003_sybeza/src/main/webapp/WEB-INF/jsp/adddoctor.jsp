<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>adddoctor</title></head><body>
<h2>adddoctor</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
fname <form:input path="fname"/><br/>
lname <form:input path="lname"/><br/>
email <form:input path="email"/><br/>
phone <form:input path="phone"/><br/>
specialityid <form:select path="specialityid" items="${specialtyList}" itemValue="specialityid" itemLabel="specialityname"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewdoctor.html">viewdoctor</a>
</body></html>
