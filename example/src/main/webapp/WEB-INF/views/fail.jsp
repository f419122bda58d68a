<%@ page contentType="text/html;charset=UTF-8" %>
<html><body>
<p>errorCode: ${errorCode}</p>
<p>errorMessage: ${errorMessage}</p>
</body></html>
