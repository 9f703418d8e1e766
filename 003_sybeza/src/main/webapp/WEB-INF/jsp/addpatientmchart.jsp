<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addpatientmchart</title></head><body>
<h2>addpatientmchart</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
allergies <form:textarea path="allergies"/><br/>
bloodpressure <form:input path="bloodpressure"/><br/>
glucoselevel <form:input path="glucoselevel"/><br/>
height <form:input path="height"/><br/>
lastmenstrualdate <form:input path="lastmenstrualdate"/><br/>
weight <form:input path="weight"/><br/>
appdate <form:input path="appdate"/><br/>
apptime <form:input path="apptime"/><br/>
assessment <form:textarea path="assessment"/><br/>
chartdate <form:input path="chartdate"/><br/>
objective <form:textarea path="objective"/><br/>
plan <form:textarea path="plan"/><br/>
providerid <form:select path="providerid" items="${providerList}" itemValue="userid" itemLabel="name"/><br/>
subjective <form:textarea path="subjective"/><br/>
pulse <form:input path="pulse"/><br/>
temperature <form:input path="temperature"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="patientmchart.html?pid=${pid}">patientmchart</a>
</body></html>
