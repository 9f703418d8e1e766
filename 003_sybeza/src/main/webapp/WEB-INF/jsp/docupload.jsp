<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>docupload</title></head><body>
<h2>docupload</h2>
<form method="post" action="uploadfile.html" enctype="multipart/form-data">
file <input type="file" name="file"/> <input type="submit" value="Upload"/>
</form>
</body></html>
