<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>adduser</title></head><body>
<h2>adduser</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
fname <form:input path="fname"/><br/>
lname <form:input path="lname"/><br/>
email <form:input path="email"/><br/>
<form:hidden path="specialityid"/>
editlavelid <form:select path="editlavelid" items="${editleveList}" itemValue="editlevelid" itemLabel="editlevelname"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewalluser.html">viewalluser</a>
</body></html>
