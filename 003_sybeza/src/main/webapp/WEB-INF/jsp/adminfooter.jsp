<%@ page contentType="text/html; charset=UTF-8" %>
<p><a href="home.html">home</a> <a href="support.html">support</a></p>
