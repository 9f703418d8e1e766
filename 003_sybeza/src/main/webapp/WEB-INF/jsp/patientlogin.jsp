<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>patientlogin</title></head><body>
<h2>patientlogin</h2>
<c:if test="${param.mode=='error'}"><p>Invalid user id or password</p></c:if>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
patientid <form:input path="patientid"/><br/>
password <form:password path="password"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="patienthome.html">patienthome</a>
</body></html>
