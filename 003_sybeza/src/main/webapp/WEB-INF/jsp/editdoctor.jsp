<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editdoctor</title></head><body>
<h2>editdoctor</h2>
userid: <c:out value="${userid}"/><br/>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
fname <form:input path="fname"/><br/>
mname <form:input path="mname"/><br/>
lname <form:input path="lname"/><br/>
email <form:input path="email"/><br/>
phone <form:input path="phone"/><br/>
address <form:input path="address"/><br/>
city <form:input path="city"/><br/>
state <form:input path="state"/><br/>
zip <form:input path="zip"/><br/>
country <form:input path="country"/><br/>
specialityid <form:select path="specialityid" items="${specialityList}" itemValue="specialityid" itemLabel="specialityname"/><br/>
editlavelid <form:select path="editlavelid" items="${editleveList}" itemValue="editlevelid" itemLabel="editlevelname"/><br/>
educationname1 <form:input path="educationname1"/><br/>
educationname2 <form:input path="educationname2"/><br/>
educationname3 <form:input path="educationname3"/><br/>
educationname4 <form:input path="educationname4"/><br/>
awarname1 <form:input path="awarname1"/><br/>
awarname2 <form:input path="awarname2"/><br/>
awarname3 <form:input path="awarname3"/><br/>
awarname4 <form:input path="awarname4"/><br/>
associationname1 <form:input path="associationname1"/><br/>
associationname2 <form:input path="associationname2"/><br/>
associationname3 <form:input path="associationname3"/><br/>
associationname4 <form:input path="associationname4"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewdoctor.html">viewdoctor</a>
</body></html>
