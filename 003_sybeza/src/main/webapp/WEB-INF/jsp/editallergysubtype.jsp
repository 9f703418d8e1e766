<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editallergysubtype</title></head><body>
<h2>editallergysubtype</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
allergysubtypename <form:input path="allergysubtypename"/><br/>
allergytypeid <form:select path="allergytypeid" items="${allergyTypeList}" itemValue="allergytypeid" itemLabel="allergytypename"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminlogin.html">adminlogin</a> <a href="viewallergysubtype.html">viewallergysubtype</a>
</body></html>
