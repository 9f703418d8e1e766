<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>doctorcustomschedule</title></head><body>
<h2>doctorcustomschedule</h2>
<p>facilities: <c:forEach var="f" items="${facilitiesList}"><a href="doctorcustomschedule.html?fid=${f.facilitiesid}"><c:out value="${f.facilitiesname}"/></a> </c:forEach></p>
<p>providers: <c:forEach var="d" items="${providersList}"><c:out value="${d.fname} ${d.lname}"/>; </c:forEach></p>
<table border="1"><tr><th>day</th><th>start</th><th>end</th><th>open</th><th>close</th><th>change</th></tr>
<c:forEach var="s" items="${scheduleList}"><tr><td><c:out value="${s.dayname}"/></td><td><c:out value="${s.starttime}"/></td><td><c:out value="${s.endtime}"/></td><td>${s.statusopen}</td><td>${s.statusclose}</td>
<td><form method="post" action="doctorcustomschedule.html?fid=${facid}"><input type="hidden" name="scheduleid" value="${s.scheduleid}"/><input type="hidden" name="facilitiesid" value="${s.facilitiesid}"/><input type="hidden" name="dayid" value="${s.dayid}"/>
<select name="starthour"><c:forEach var="t" items="${timeList}"><option>${t.timename}</option></c:forEach></select><select name="startminute"><option>:00</option><option>:15</option><option>:30</option><option>:45</option></select><select name="starttimetitle"><option>AM</option><option>PM</option></select> -
<select name="endhour"><c:forEach var="t" items="${timeList}"><option>${t.timename}</option></c:forEach></select><select name="endminute"><option>:00</option><option>:15</option><option>:30</option><option>:45</option></select><select name="endtimetitle"><option>AM</option><option>PM</option></select>
open <input name="statusopen" size="1" value="${s.statusopen}"/> close <input name="statusclose" size="1" value="${s.statusclose}"/> <input type="submit" value="Save"/></form></td></tr></c:forEach></table>
<a href="viewfacilities.html">viewfacilities</a>
</body></html>
