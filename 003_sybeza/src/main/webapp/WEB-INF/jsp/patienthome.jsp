<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>patienthome</title></head><body>
<h2>patienthome</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<img src="patientimages/${patientPic}" alt="photo" height="100"/>
<p><c:forEach var="s" items="patientbasicinfo,patientmchart,patientallergies,patientimmunizations,patientrxlist,patientadvdirective,pastmedicalhistory,patientappointment,patientdocument,patientescript,patientmessage,viewpatientinsurance,patientaccesshistory,diagnosishistory,patientreferrals,patientsettings,imageupload"><a href="${s}.html?pid=${pid}">${s}</a> </c:forEach></p>
<a href="viewpatient.html">viewpatient</a> <a href="patientlogin.html">log out</a>
</body></html>
