<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>doctorschedule</title>
<script src="dwr/engine.js"></script><script src="dwr/interface/DoctorScheduleController.js"></script>
<script>
function ymd(t){var d=new Date(t);return d.getFullYear()+'-'+('0'+(d.getMonth()+1)).slice(-2)+'-'+('0'+d.getDate()).slice(-2);}
function load(t){DoctorScheduleController.getAppointmentListByDate(0,ymd(t),${empty roleid?0:roleid},function(h){document.getElementById('apps').innerHTML=h;});}
function changeStatus(id){DoctorScheduleController.changeStatus(0,id,document.getElementById('ddl'+id).value);}
function deleteAppointment(id,d){if(confirm('Delete appointment of '+d+'?'))location='deleteappointment.html?appid='+id;}
</script></head><body>
<h2>doctorschedule <c:out value="${practice}"/></h2>
<p><c:forEach var="d" items="${dayList}"><a href="#" onclick="load('${d.datetext}');return false">${d.dateday} ${d.datetext}</a> </c:forEach></p>
<div id="apps"><table border="1"><tr><th>status</th><th>time</th><th>provider</th><th>patient</th><th>note</th></tr>
<c:forEach var="a" items="${appointmentList}"><tr><td>${a.status}</td><td><c:out value="${a.starttime}"/></td><td><c:out value="${a.providername}"/></td><td><c:out value="${a.patientname}"/></td><td><c:out value="${a.note}"/></td></tr></c:forEach></table></div>
<c:if test="${not empty param.appid}"><form:form commandName="command" method="post">
<form:errors path="*"/><br/>
<c:out value="${command.patientname}"/><c:forEach var="a" items="${appointmentList}"><c:if test="${a.appointmentid==param.appid}"><input type="hidden" name="patientid" value="${a.patientid}"/></c:if></c:forEach><br/>
providerid <form:select path="providerid" items="${doctorList}" itemValue="userid" itemLabel="name"/><br/>
appdate <form:input path="appdate"/> starttime <form:select path="starttime" items="${appTimeList}" itemValue="timename" itemLabel="timename"/> endtime <form:select path="endtime" items="${appTimeList}" itemValue="timename" itemLabel="timename"/><br/>
note <form:textarea path="note"/><br/>
<input type="submit" value="Save"/>
</form:form></c:if>
<a href="doctorweeklyschedule.html">doctorweeklyschedule</a>
</body></html>
