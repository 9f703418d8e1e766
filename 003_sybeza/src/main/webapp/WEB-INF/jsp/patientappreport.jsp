<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>patientappreport</title></head><body>
<h2>patientappreport</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
appdate <form:input path="appdate"/> (yyyy-MM-dd)<br/>
patientid <form:select path="patientid" items="${patientList}" itemValue="patientid" itemLabel="fname"/><br/>
dateto <form:input path="dateto"/> (yyyy-MM-dd)<br/>
month <form:input path="month"/> (yyyy-MM)<br/>
search by <form:radiobutton path="searchstatus" value="1"/>date <form:radiobutton path="searchstatus" value="2"/>date range <form:radiobutton path="searchstatus" value="3"/>month<br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="report/${sessionScope.doctorAppReportName}">report/doctorappreport</a> <a href="waittimereportperpatient.html">waittimereportperpatient</a>
</body></html>
