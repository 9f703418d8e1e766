<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>signupsuccess</title></head><body>
<h2>signupsuccess</h2>
<p>Your account has been created; the login details were sent by e-mail.</p><a href="login.html">login</a>
</body></html>
