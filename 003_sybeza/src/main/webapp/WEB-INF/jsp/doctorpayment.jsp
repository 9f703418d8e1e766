<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>doctorpayment</title></head><body>
<h2>doctorpayment</h2>
email: <c:out value="${email}"/><br/>
name: <c:out value="${name}"/><br/>
pname: <c:out value="${pname}"/><br/>
speciality: <c:out value="${speciality}"/><br/>
uid: <c:out value="${uid}"/><br/>
<a href="confirmsignup.html">confirmsignup</a>
<a href="doctorregistrationsuccessfull.html">pay and finish</a> <a href="registrationfail.html">cancel</a>
</body></html>
