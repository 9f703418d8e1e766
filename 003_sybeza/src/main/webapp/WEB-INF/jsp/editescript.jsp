<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editescript</title></head><body>
<h2>editescript</h2>
pname: <c:out value="${pname}"/><br/>
scriptid: <c:out value="${scriptid}"/><br/>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
patientid <form:select path="patientid" items="${patientList}" itemValue="patientid" itemLabel="fname"/><br/>
pharmacyid <form:select path="pharmacyid" items="${pharmacyList}" itemValue="pharmacyid" itemLabel="pharmacyname"/><br/>
<form:hidden path="practiceid"/>
providerid <form:select path="providerid" items="${providerList}" itemValue="userid" itemLabel="name"/><br/>
script <form:textarea path="script"/><br/>
scriptdate <form:input path="scriptdate"/><br/>
scripttypeid <form:select path="scripttypeid" items="${scripttypeList}" itemValue="scripttypeid" itemLabel="scripttypename"/><br/>
status <form:input path="status"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewescript.html">viewescript</a>
</body></html>
