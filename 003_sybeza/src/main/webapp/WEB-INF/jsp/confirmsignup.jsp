<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>confirmsignup</title></head><body>
<h2>confirmsignup</h2>
pname: <c:out value="${pname}"/><br/>
uid: <c:out value="${uid}"/><br/>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
password <form:password path="password"/><br/>
confpassword <form:password path="confpassword"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="doctorpayment.html">doctorpayment</a> <a href="signup.html">signup</a>
</body></html>
