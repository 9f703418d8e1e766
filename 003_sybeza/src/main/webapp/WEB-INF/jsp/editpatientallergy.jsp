<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editpatientallergy</title></head><body>
<h2>editpatientallergy</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
allergylocationid <form:select path="allergylocationid" items="${allergylocationList}" itemValue="allergylocationid" itemLabel="allergylocationname"/><br/>
allergyreactionid <form:select path="allergyreactionid" items="${allergyreactionList}" itemValue="allergyreactionid" itemLabel="allergyreactionname"/><br/>
allergyseverityid <form:select path="allergyseverityid" items="${allergyseverityList}" itemValue="allergyseverityid" itemLabel="allergyseverityname"/><br/>
comments <form:textarea path="comments"/><br/>
startdate <form:input path="startdate"/><br/>
status <form:input path="status"/><br/>
allergysubtypeid <form:select path="allergysubtypeid" items="${allergysubtypeList}" itemValue="allergysubtypeid" itemLabel="allergysubtypename"/><br/>
allergytypeid <form:select path="allergytypeid" items="${allergytypeList}" itemValue="allergytypeid" itemLabel="allergytypename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="patientallergies.html?pid=${pid}">patientallergies</a>
</body></html>
