<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>signupforehr</title></head><body>
<h2>signupforehr</h2>
<p><a href="signup.html">Sign up your practice</a></p>
<p><a href="home.html">home</a> <a href="feature.html">feature</a> <a href="takeatour.html">takeatour</a> <a href="whoisusing.html">whoisusing</a> <a href="resourcess.html">resources</a> <a href="readcaswe.html">readcase</a> <a href="downloadwhitepaper.html">downloadwhitepaper</a> <a href="support.html">support</a> <a href="signupforehr.html">signupforehr</a></p>
<p><a href="login.html">login</a> <a href="patientlogin.html">patientlogin</a> <a href="adminlogin.html">adminlogin</a> <a href="signup.html">signup</a></p>
</body></html>
