<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>newmessage</title>
<script src="dwr/engine.js"></script><script src="dwr/interface/NewMessageController.js"></script>
<script>
function load(r){NewMessageController.PopulateList(0,r,'${practiceid}',function(m){var s=document.getElementById('rcpt');s.options.length=0;for(var k in m)s.options[s.options.length]=new Option(m[k],k);});}
function join(){var s=document.getElementById('rcpt'),v=[];for(var i=0;i<s.options.length;i++)if(s.options[i].selected)v.push(s.options[i].value);document.getElementById('userid').value=v.join('&');}
</script></head><body>
<h2>newmessage</h2>
<form:form commandName="command" method="post" onsubmit="join()">
<form:errors path="*"/><br/>
to <form:radiobutton path="roleid" value="1" onclick="load('1')"/>users <form:radiobutton path="roleid" value="2" onclick="load('2')"/>patients<br/>
<select id="rcpt" multiple="multiple" size="5"><c:forEach var="u" items="${userList}"><option value="${u.userid}"><c:out value="${u.name}"/></option></c:forEach></select>
<form:hidden path="userid"/><br/>
subject <form:input path="msgsubject"/><br/>
<form:textarea path="msgbody"/><br/>
<input type="submit" value="Send"/>
</form:form>
<a href="inbox.html">inbox</a> <a href="sentmessage.html">sent</a>
</body></html>
