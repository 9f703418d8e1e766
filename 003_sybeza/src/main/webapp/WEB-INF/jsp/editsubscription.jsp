<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editsubscription</title></head><body>
<h2>editsubscription</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
subscriptionvalue <form:input path="subscriptionvalue"/><br/>
subscriptiondescription <form:textarea path="subscriptiondescription"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="viewsubscription.html">viewsubscription</a>
</body></html>
