<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addpatientrxlist</title></head><body>
<h2>addpatientrxlist</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
providerid <form:select path="providerid" items="${providerList}" itemValue="userid" itemLabel="name"/><br/>
appdate <form:input path="appdate"/><br/>
madicine1 <form:input path="madicine1"/> <form:input path="description1"/><br/>
madicine2 <form:input path="madicine2"/> <form:input path="description2"/><br/>
madicine3 <form:input path="madicine3"/> <form:input path="description3"/><br/>
madicine4 <form:input path="madicine4"/> <form:input path="description4"/><br/>
madicine5 <form:input path="madicine5"/> <form:input path="description5"/><br/>
madicine6 <form:input path="madicine6"/> <form:input path="description6"/><br/>
madicine7 <form:input path="madicine7"/> <form:input path="description7"/><br/>
madicine8 <form:input path="madicine8"/> <form:input path="description8"/><br/>
madicine9 <form:input path="madicine9"/> <form:input path="description9"/><br/>
madicine10 <form:input path="madicine10"/> <form:input path="description10"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="patientrxlist.html?pid=${pid}">patientrxlist</a>
</body></html>
