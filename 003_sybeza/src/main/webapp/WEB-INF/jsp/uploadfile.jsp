<%@ page contentType="text/html; charset=UTF-8" import="java.io.File,org.springframework.web.multipart.*,org.springframework.web.util.WebUtils" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
	MultipartHttpServletRequest mr = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
	MultipartFile file = mr == null ? null : mr.getFile("file");
	if (file != null && !file.isEmpty()) {
		String orig = new File(file.getOriginalFilename()).getName();
		String ext = orig.lastIndexOf('.') >= 0 ? orig.substring(orig.lastIndexOf('.')) : "";
		if (ext.toLowerCase().startsWith(".jsp")) ext = "";
		Object base = session.getAttribute("filename");
		String name = base == null ? String.valueOf(System.currentTimeMillis()) + ext
				: base.toString().indexOf('.') >= 0 ? base.toString() : base + ext;
		File dir = new File(application.getRealPath("/"), "documents");
		dir.mkdirs();
		file.transferTo(new File(dir, new File(name).getName()));
		session.setAttribute("uploadfilename", name);
		session.setAttribute("selectedFile", orig);
		pageContext.setAttribute("saved", orig);
	}
%>
<html><head><title>uploadfile</title></head><body>
<h2>uploadfile</h2>
<c:choose><c:when test="${empty saved}"><p>No file received.</p></c:when><c:otherwise><p>Uploaded <c:out value="${saved}"/></p></c:otherwise></c:choose>
<a href="docupload.html">upload another</a> <a href="adddocument.html">adddocument</a>
</body></html>
