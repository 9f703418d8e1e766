<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>doctorweeklyschedule</title>
<script src="dwr/engine.js"></script><script src="dwr/interface/DoctorWeeklyScheduleController.js"></script>
<script>
function patients(){DoctorWeeklyScheduleController.getPatientList(0,function(h){document.getElementById('pl').innerHTML=h;});}
function getPatientDetails(id,name){document.getElementById('patientid').value=id;document.getElementById('pn').innerHTML=name;}
</script></head><body>
<h2>doctorweeklyschedule <c:out value="${practice}"/></h2>
<p>week <c:out value="${stdate}"/> - <c:out value="${enddate}"/></p>
<form method="get">week of <input name="sdate" value="${stdate}"/> (yyyy-MM-dd) <input type="submit" value="Show"/></form>
<table border="1"><c:forEach var="d" items="${dayList}"><c:set var="k" value="appstime${d.dateid}"/><c:set var="n" value="apppname${d.dateid}"/>
<tr><td>${d.dateday} ${d.datetext}</td><td><c:out value="${requestScope[k]} ${requestScope[n]}"/></td></tr></c:forEach></table>
<h3>new appointment</h3>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
patient <form:hidden path="patientid"/><span id="pn"></span> <a href="#" onclick="patients();return false">choose</a><div id="pl"></div>
providerid <form:select path="providerid" items="${doctorList}" itemValue="userid" itemLabel="name"/><br/>
appdate <form:input path="appdate"/> (yyyy-MM-dd)<br/>
starttime <form:select path="starttime" items="${appTimeList}" itemValue="timename" itemLabel="timename"/> endtime <form:select path="endtime" items="${appTimeList}" itemValue="timename" itemLabel="timename"/><br/>
note <form:textarea path="note"/><br/>
<input type="submit" value="Save"/>
</form:form>
<a href="doctorschedule.html">doctorschedule</a>
</body></html>
