<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>changepassword</title></head><body>
<h2>changepassword</h2>
<c:if test="${param.mode=='error'}"><p>Wrong password</p></c:if>
userid: <c:out value="${userid}"/><br/>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
password <form:password path="password"/><br/>
newpassword <form:password path="newpassword"/><br/>
<c:if test="${command['class'].simpleName == 'DoctorCommand'}">confpassword <form:password path="confpassword"/><br/></c:if>
<input type="submit" value="Submit"/>
</form:form>
<a href="adminhome.html">adminhome</a> <a href="adminlogin.html">adminlogin</a> <a href="doctorprofile.html">doctorprofile</a> <a href="login.html">login</a>
</body></html>
