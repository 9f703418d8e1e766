<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addpatientinsurance</title></head><body>
<h2>addpatientinsurance</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
copayamt <form:input path="copayamt"/><br/>
employername <form:input path="employername"/><br/>
enddate <form:input path="enddate"/><br/>
groupnumber <form:input path="groupnumber"/><br/>
insupaytype <form:input path="insupaytype"/><br/>
insuredidno <form:input path="insuredidno"/><br/>
payerid <form:select path="payerid" items="${docPayerList}" itemValue="payerid" itemLabel="payername"/><br/>
paymenttype <form:input path="paymenttype"/><br/>
planname <form:input path="planname"/><br/>
priority <form:input path="priority"/><br/>
relationtoinsured <form:input path="relationtoinsured"/><br/>
startdate <form:input path="startdate"/><br/>
status <form:input path="status"/><br/>
type <form:input path="type"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewpatientinsurance.html?pid=${pid}">viewpatientinsurance</a>
</body></html>
