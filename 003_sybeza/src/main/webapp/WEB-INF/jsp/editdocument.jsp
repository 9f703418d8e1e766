<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>editdocument</title></head><body>
<h2>editdocument</h2>
documentid: <c:out value="${documentid}"/><br/>
pname: <c:out value="${pname}"/><br/>
new file: <c:out value="${selectedFile}"/><br/>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
comments <form:textarea path="comments"/><br/>
documentname <form:input path="documentname"/><br/>
documenttypeid <form:select path="documenttypeid" items="${documentTypeList}" itemValue="documenttypeid" itemLabel="documenttypename"/><br/>
patientid <form:select path="patientid" items="${patientList}" itemValue="patientid" itemLabel="fname"/><br/>
providerid <form:select path="providerid" items="${providerList}" itemValue="userid" itemLabel="name"/><br/>
status <form:input path="status"/><br/>
uploaddate <form:input path="uploaddate"/><br/>
<a href="docupload.html" target="_blank">upload file</a><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="viewdocument.html">viewdocument</a> <a href="viewsingeddocument.html">viewsingeddocument</a>
</body></html>
