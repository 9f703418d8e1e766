<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewallergysubtype</title></head><body>
<h2>viewallergysubtype</h2>
<table border="1"><tr><th>allergysubtypename</th><th>allergytypename</th></tr>
<c:forEach var="x" items="${allergysubtypeList}"><tr><td><c:out value="${x.allergysubtypename}"/></td><td><c:out value="${x.allergytypename}"/></td><td><a href="deleteallergysubtype.html?astid=${x.allergysubtypeid}">deleteallergysubtype</a> <a href="editallergysubtype.html?astid=${x.allergysubtypeid}">editallergysubtype</a></td></tr></c:forEach></table>
<a href="addallergysubtype.html">addallergysubtype</a>
</body></html>
