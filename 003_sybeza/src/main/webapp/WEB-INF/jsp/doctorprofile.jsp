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
<p><a href="viewfacilities.html">facilities</a> <a href="viewalluser.html">practice users</a> <a href="viewpatient.html">patients</a> <a href="viewpatientchart.html">patient charts</a> <a href="doctorschedule.html">day schedule</a> <a href="doctorweeklyschedule.html">weekly schedule</a> <a href="viewdocument.html">documents</a> <a href="viewescript.html">e-scripts</a> <a href="viewallvaccine.html">vaccine lots</a> <a href="doctorpayerlist.html">payers</a> <a href="inbox.html">messages</a> <a href="sentmessage.html">sent messages</a> <a href="doctorvisitreport.html">visit report</a> <a href="docpendingappreport.html">pending appointment report</a> <a href="patientwaittimereport.html">wait time report</a> <a href="waittimereportperpatient.html">wait time report per patient</a> <a href="empattendreport.html">employee attendance report</a> <a href="changepassword.html">changepassword</a> <a href="doctorpractice.html">practice</a> <a href="login.html">log out</a></p>
</body></html>
