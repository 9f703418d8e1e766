<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>viewfacilities</title></head><body>
<h2>viewfacilities</h2>
<table border="1"><tr><th>facilitiesname</th><th>address</th><th>phone</th><th>fax</th></tr>
<c:forEach var="x" items="${facilitiesList}"><tr><td><c:out value="${x.facilitiesname}"/></td><td><c:out value="${x.address}"/></td><td><c:out value="${x.phone}"/></td><td><c:out value="${x.fax}"/></td><td><a href="doctorcustomschedule.html?fid=${x.facilitiesid}">doctorcustomschedule</a> <a href="editfacilities.html?fid=${x.facilitiesid}">editfacilities</a> <a href="deletefacilities.html?fid=${x.facilitiesid}">deletefacilities</a></td></tr></c:forEach></table>
<a href="addfacilities.html">addfacilities</a>
</body></html>
