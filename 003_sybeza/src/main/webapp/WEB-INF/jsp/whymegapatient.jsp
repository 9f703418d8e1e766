<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>why choose us</title></head><body>
<h2>why choose us</h2>
<p><a href="home.html">home</a> <a href="feature.html">feature</a> <a href="takeatour.html">takeatour</a> <a href="whoisusing.html">whoisusing</a> <a href="support.html">support</a> <a href="signupforehr.html">signupforehr</a></p>
<p><a href="login.html">login</a> <a href="patientlogin.html">patientlogin</a> <a href="signup.html">signup</a></p>
</body></html>
