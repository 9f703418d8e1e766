<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>emailsettings</title></head><body>
<h2>emailsettings</h2>
userid: <c:out value="${userid}"/><br/>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
emailtext <form:textarea path="emailtext"/><br/>
<form:hidden path="emailtypeid"/>
emailtypename <form:input path="emailtypename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="emailsettings.html">emailsettings</a>
</body></html>
