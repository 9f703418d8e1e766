<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>empattendreport</title></head><body>
<h2>empattendreport</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
date <form:input path="date"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="report/${sessionScope.doctorAppReportName}">report/doctorappreport</a> <a href="userlogin.html">userlogin</a>
</body></html>
