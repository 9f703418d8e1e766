<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>registrationfail</title></head><body>
<h2>registrationfail</h2>
<p>Registration failed.</p><a href="signup.html">signup</a>
</body></html>
