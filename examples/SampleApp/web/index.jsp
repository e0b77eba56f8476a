<%@ page language="java" contentType="text/html;charset=UTF-8"%>
<%@ taglib uri="/WEB-INF/tlds/greeting.tld" prefix="greet"%>
<html>
  <head><title>Sample</title></head>
  <body>
    <greet:hello name="world"/>
    <p>Today is <%= new java.util.Date() %></p>
  </body>
</html>
