<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>doctorpayerlist</title></head><body>
<h2>doctorpayerlist</h2>
<table border="1"><tr><th>payername</th><th>userid</th></tr>
<c:forEach var="x" items="${docPayerList}"><tr><td><c:out value="${x.payername}"/></td><td><c:out value="${x.userid}"/></td></tr></c:forEach></table>
<table border="1"><tr><th></th><th>payername</th></tr>
<c:forEach var="y" items="${payerList}"><tr><td><input type="checkbox" name="p" value="${y.payerid}"/></td><td><c:out value="${y.payername}"/></td></tr></c:forEach></table>
<form:form commandName="command" method="post" onsubmit="var v=[],c=document.getElementsByName('p');for(var i=0;i<c.length;i++)if(c[i].checked)v.push(c[i].value);document.getElementById('selectedPayer').value=v.join('&');">
<form:errors path="*"/><br/>
<form:hidden path="selectedPayer"/><br/>
<input type="submit" value="Submit"/>
</form:form>
<a href="doctorpayerlist.html">doctorpayerlist</a> <a href="login.html">login</a>
</body></html>
