<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewscripttype</title></head><body>
<h2>viewscripttype</h2>
<table border="1"><tr><th>scripttypename</th></tr>
<c:forEach var="x" items="${scripttypeList}"><tr><td><c:out value="${x.scripttypename}"/></td><td><a href="deletescripttype.html?stid=${x.scripttypeid}">deletescripttype</a> <a href="editscripttype.html?stid=${x.scripttypeid}">editscripttype</a></td></tr></c:forEach></table>
<a href="addscripttype.html">addscripttype</a>
</body></html>
