<?xml version="1.0" encoding="ISO-8859-1" ?>
<helpset version="2.0">
  <title>SY Librarian Help</title>
  <maps>
    <homeID>top</homeID>
    <mapref location="sy.jhm"/>
  </maps>
</helpset>
