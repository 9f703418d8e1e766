<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>pastmedicalhistory</title></head><body>
<h2>pastmedicalhistory</h2>
<p>patient <c:out value="${pname}"/> (<c:out value="${pid}"/>) age ${age} dob <c:out value="${dob}"/></p>
<table border="1"><tr><th>userid</th><th>name</th><th>email</th><th>phone</th></tr>
<c:forEach var="x" items="${providerList}"><tr><td><c:out value="${x.userid}"/></td><td><c:out value="${x.name}"/></td><td><c:out value="${x.email}"/></td><td><c:out value="${x.phone}"/></td></tr></c:forEach></table>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
allergies <form:textarea path="allergies"/><br/>
develophist <form:textarea path="develophist"/><br/>
familymedicalhist <form:textarea path="familymedicalhist"/><br/>
majorevents <form:textarea path="majorevents"/><br/>
medicalprob <form:textarea path="medicalprob"/><br/>
nutritionhist <form:textarea path="nutritionhist"/><br/>
preventativecare <form:textarea path="preventativecare"/><br/>
socialhist <form:textarea path="socialhist"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="login.html">login</a> <a href="pastmedicalhistory.html?pid=${pid}">pastmedicalhistory</a> <a href="pmhreport.html?pid=${pid}">pmhreport</a>
</body></html>
