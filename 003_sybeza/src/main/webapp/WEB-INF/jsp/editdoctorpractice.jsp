<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editdoctorpractice</title></head><body>
<h2>editdoctorpractice</h2>
practicename: <c:out value="${practicename}"/><br/>
userid: <c:out value="${userid}"/><br/>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
practicetitle <form:input path="practicetitle"/><br/>
phone <form:input path="phone"/><br/>
fax <form:input path="fax"/><br/>
timezone <form:select path="timezone" items="${timeZoneList}" itemValue="timezoneid" itemLabel="timezonename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="doctorpractice.html">doctorpractice</a> <a href="login.html">login</a>
</body></html>
