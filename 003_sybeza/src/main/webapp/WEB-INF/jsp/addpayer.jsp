<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addpayer</title></head><body>
<h2>addpayer</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
payername <form:input path="payername"/><br/>
status <form:input path="status"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="viewpayer.html">viewpayer</a>
</body></html>
