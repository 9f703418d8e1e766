<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html><head><title>addallergylocation</title></head><body>
<%-- form view of the allergy location and the allergy reaction controllers (both name this view) --%>
<c:set var="reaction" value="${command['class'].simpleName=='AllergyReactionCommand'}"/>
<h2>${reaction?'allergy reaction':'allergy location'}</h2>
<form:form commandName="command" method="post">
<form:errors path="*"/><br/>
<c:choose><c:when test="${reaction}">
<form:hidden path="allergyreactionid"/>
allergylocationid <form:select path="allergylocationid" items="${allergyLocationList}" itemValue="allergylocationid" itemLabel="allergylocationname"/><br/>
allergyreactionname <form:input path="allergyreactionname"/><br/>
</c:when><c:otherwise>
<form:hidden path="allergylocationid"/>
allergylocationname <form:input path="allergylocationname"/><br/>
</c:otherwise></c:choose>
<input type="submit" value="Submit"/>
</form:form>
<a href="viewallergylocation.html">viewallergylocation</a> <a href="viewallergyreaction.html">viewallergyreaction</a>
</body></html>
