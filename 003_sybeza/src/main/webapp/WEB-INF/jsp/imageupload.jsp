<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>imageupload</title></head><body>
<h2>imageupload</h2>
<form method="post" action="upload.html" enctype="multipart/form-data">
<input type="hidden" name="pid" value="<%= request.getParameter("pid") == null ? "" : org.springframework.web.util.HtmlUtils.htmlEscape(request.getParameter("pid")) %>"/>
photo (jpg) <input type="file" name="file"/> <input type="submit" value="Upload"/>
</form>
</body></html>
