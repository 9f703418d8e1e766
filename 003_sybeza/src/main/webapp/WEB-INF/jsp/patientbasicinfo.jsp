<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patientbasicinfo</title></head><body>
<h2>patientbasicinfo</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<c:forEach var="p" items="${patientList}"><p><c:out value="${p.fname} ${p.lname}, ${p.sex}"/><br/>
<c:out value="${p.address} ${p.address2}, ${p.city}, ${p.state} ${p.zip}, ${p.country}"/><br/>
phone <c:out value="${p.phone}"/> mobile <c:out value="${p.mob}"/> fax <c:out value="${p.fax}"/><br/>
email <c:out value="${p.patientemail}"/></p></c:forEach>
<a href="editpatientinfo.html?pid=${pid}">editpatientinfo</a> <a href="patienthome.html?pid=${pid}">patienthome</a>
</body></html>
