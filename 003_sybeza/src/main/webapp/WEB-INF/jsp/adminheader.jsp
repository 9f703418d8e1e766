<%@ page contentType="text/html; charset=UTF-8" %>
<p><b>Administration</b> <a href="adminhome.html">home</a> <a href="adminlogin.html">log out</a></p>
