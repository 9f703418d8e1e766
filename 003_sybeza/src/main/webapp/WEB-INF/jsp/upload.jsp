<%@ page contentType="text/html; charset=UTF-8" import="java.io.File,org.springframework.web.multipart.*,org.springframework.web.util.WebUtils" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
	MultipartHttpServletRequest mr = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
	MultipartFile file = mr == null ? null : mr.getFile("file");
	String pid = (String) session.getAttribute("patientUid");
	if (pid == null) pid = request.getParameter("pid");
	if (file != null && !file.isEmpty() && pid != null && pid.length() > 0) {
		File dir = new File(application.getRealPath("/"), "patientimages");
		dir.mkdirs();
		file.transferTo(new File(dir, new File(pid).getName() + ".jpg"));
		pageContext.setAttribute("saved", pid);
	}
%>
<html><head><title>upload</title></head><body>
<h2>upload</h2>
<c:choose><c:when test="${empty saved}"><p>No photo received.</p></c:when><c:otherwise><p>Photo saved.</p></c:otherwise></c:choose>
<a href="patienthome.html?pid=<c:out value="${saved}"/>">patienthome</a>
</body></html>
