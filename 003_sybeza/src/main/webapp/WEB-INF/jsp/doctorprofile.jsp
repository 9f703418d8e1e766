<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>doctorprofile</title></head><body>
<h2>doctorprofile</h2>
<c:forEach var="d" items="${doctorList}">
<p><c:out value="${d.fname} ${d.mname} ${d.lname}"/><br/>
<c:out value="${d.email}"/> <c:out value="${d.phone}"/><br/>
<c:out value="${d.address}, ${d.city}, ${d.state} ${d.zip}, ${d.country}"/><br/>
specialty: <c:out value="${d.specialtyname}"/> edit level: <c:out value="${d.editlevelname}"/></p>
education: <c:forEach var="e1" items="${d.educationList}"><c:out value="${e1.educationname}"/>; </c:forEach><br/>
awards: <c:forEach var="e2" items="${d.awardList}"><c:out value="${e2.awarname}"/>; </c:forEach><br/>
associations: <c:forEach var="e3" items="${d.associationList}"><c:out value="${e3.associationname}"/>; </c:forEach><br/>
<a href="editdoctorprofile.html?docid=${d.userid}">edit profile</a>
</c:forEach>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
userid <form:input path="userid"/><br/>
password <form:password path="password"/><br/>
practicename <form:input path="practicename"/><br/>
<input type="submit" value="Login"/>
</form:form>
<a href="changepassword.html">changepassword</a> <a href="doctorpractice.html">practice</a> <a href="login.html">log out</a>
</body></html>
