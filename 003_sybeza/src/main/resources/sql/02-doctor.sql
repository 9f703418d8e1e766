-- Tables of com.sybeza.doctor.bean (owner: 003-doctor). Column names = bean property names.
-- tbluser, tblappointment, tbldocument, tblmessage and tblescript keep the column order
-- com.sybeza.connection.DWRConnection reads; dates are kept as strings (appdate yyyy-MM-dd).

CREATE TABLE tbluser (
	userid VARCHAR(50) NOT NULL PRIMARY KEY,
	password VARCHAR(255),
	fname VARCHAR(50),
	mname VARCHAR(50),
	lname VARCHAR(50),
	email VARCHAR(100),
	phone VARCHAR(30),
	address VARCHAR(255),
	city VARCHAR(50),
	state VARCHAR(50),
	zip VARCHAR(20),
	country VARCHAR(50),
	roleid VARCHAR(10),
	createdby VARCHAR(50),
	creationdate VARCHAR(30),
	lastmodifiedby VARCHAR(50),
	lastmodifieddate VARCHAR(30)
);

CREATE TABLE tblpractice (
	practiceid INT NOT NULL PRIMARY KEY,
	practicename VARCHAR(100),
	practicetitle VARCHAR(100),
	phone VARCHAR(30),
	fax VARCHAR(30),
	timezone INT NOT NULL DEFAULT 0,
	userid VARCHAR(50)
);

CREATE TABLE tbldocinfo (
	docinfoid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	userid VARCHAR(50),
	practiceid INT NOT NULL DEFAULT 0,
	specialityid INT NOT NULL DEFAULT 0,
	editlavelid INT NOT NULL DEFAULT 0,
	degree VARCHAR(100)
);

CREATE TABLE tbldoctoreducation (
	educationid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	doctorid VARCHAR(50),
	educationname VARCHAR(255)
);

CREATE TABLE tbldoctoraward (
	awardid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	doctorid VARCHAR(50),
	awarname VARCHAR(255)
);

CREATE TABLE tbldoctorassociation (
	associationid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	doctorid VARCHAR(50),
	associationname VARCHAR(255)
);

CREATE TABLE tblspecialty (
	specialityid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	specialityname VARCHAR(100)
);

CREATE TABLE tbleditlevel (
	editlevelid INT NOT NULL PRIMARY KEY,
	editlevelname VARCHAR(50)
);
INSERT INTO tbleditlevel (editlevelid, editlevelname) VALUES (1, 'Full Access'), (2, 'Edit'), (3, 'View Only');

CREATE TABLE tbltimezone (
	timezoneid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	timezonename VARCHAR(100)
);
INSERT INTO tbltimezone (timezoneid, timezonename) VALUES
	(1, '(GMT-10:00) Hawaii'), (2, '(GMT-09:00) Alaska'), (3, '(GMT-08:00) Pacific Time'),
	(4, '(GMT-07:00) Mountain Time'), (5, '(GMT-06:00) Central Time'), (6, '(GMT-05:00) Eastern Time'),
	(7, '(GMT-04:00) Atlantic Time'), (8, '(GMT+00:00) London'), (9, '(GMT+01:00) Central Europe'),
	(10, '(GMT+05:30) India');

CREATE TABLE tblday (
	dayid INT NOT NULL PRIMARY KEY,
	dayname VARCHAR(20)
);
INSERT INTO tblday (dayid, dayname) VALUES (1, 'Sunday'), (2, 'Monday'), (3, 'Tuesday'), (4, 'Wednesday'),
	(5, 'Thursday'), (6, 'Friday'), (7, 'Saturday');

CREATE TABLE tblfacilities (
	facilitiesid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	facilitiesname VARCHAR(100),
	practiceid INT NOT NULL DEFAULT 0,
	address VARCHAR(255),
	phone VARCHAR(30),
	fax VARCHAR(30),
	status INT NOT NULL DEFAULT 1
);

CREATE TABLE tblschedule (
	scheduleid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	facilitiesid INT NOT NULL DEFAULT 0,
	dayid INT NOT NULL DEFAULT 0,
	starttime VARCHAR(20),
	endtime VARCHAR(20),
	statusopen INT NOT NULL DEFAULT 0,
	statusclose INT NOT NULL DEFAULT 0
);

CREATE TABLE tblappointment (
	appointmentid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	providerid VARCHAR(50),
	patientid VARCHAR(50),
	practiceid INT NOT NULL DEFAULT 0,
	starttime VARCHAR(20),
	endtime VARCHAR(20),
	appdate VARCHAR(20),
	note VARCHAR(1000),
	status INT NOT NULL DEFAULT 0,
	lobbytime VARCHAR(20),
	roomtime VARCHAR(20),
	seentime VARCHAR(20)
);

CREATE TABLE tblattendance (
	attendanceid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	userid VARCHAR(50),
	practiceid INT NOT NULL DEFAULT 0,
	date VARCHAR(20)
);

CREATE TABLE tblmessage (
	msgid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	msgto VARCHAR(50),
	msgfrom VARCHAR(50),
	msgsubject VARCHAR(255),
	msgbody TEXT,
	msgdate VARCHAR(30),
	roleid INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tblpayer (
	payerid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	payername VARCHAR(100),
	status VARCHAR(20)
);

CREATE TABLE tbldoctorpayer (
	doctorpayerid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	payerid INT NOT NULL,
	userid VARCHAR(50),
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tbldocumenttype (
	documenttypeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	documenttypename VARCHAR(100)
);
INSERT INTO tbldocumenttype (documenttypeid, documenttypename) VALUES (1, 'Lab Result'), (2, 'Referral Letter'),
	(3, 'Consent Form'), (4, 'Medical Record'), (5, 'Other');

CREATE TABLE tbldocument (
	documentid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	documentname VARCHAR(255),
	filename VARCHAR(255),
	documenttypeid INT NOT NULL DEFAULT 0,
	uploaddate VARCHAR(30),
	practiceid INT NOT NULL DEFAULT 0,
	providerid VARCHAR(50),
	patientid VARCHAR(50),
	comments VARCHAR(1000),
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tblscripttype (
	scripttypeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	scripttypename VARCHAR(100)
);

CREATE TABLE tblpharmacy (
	pharmacyid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	pharmacyname VARCHAR(100)
);

CREATE TABLE tblescript (
	escriptid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	scripttypeid INT NOT NULL DEFAULT 0,
	pharmacyid INT NOT NULL DEFAULT 0,
	patientid VARCHAR(50),
	providerid VARCHAR(50),
	practiceid VARCHAR(20),
	script TEXT,
	scriptdate VARCHAR(30),
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tblvaccinetype (
	vaccinetypeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	vaccinetypename VARCHAR(100)
);

CREATE TABLE tblvaccinelot (
	vaccinelotid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	lotname VARCHAR(100),
	vaccinetypeid INT NOT NULL DEFAULT 0,
	practiceid INT NOT NULL DEFAULT 0,
	manufacturer VARCHAR(100),
	expdate VARCHAR(20),
	dosesremaining INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0,
	createdby VARCHAR(50),
	creationdate VARCHAR(30),
	lastmodifiedby VARCHAR(50),
	lastmodifieddate VARCHAR(30)
);

CREATE TABLE tblallergytype (
	allergytypeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	allergytypename VARCHAR(100)
);

CREATE TABLE tblallergysubtype (
	allergysubtypeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	allergytypeid INT NOT NULL DEFAULT 0,
	allergysubtypename VARCHAR(100)
);

CREATE TABLE tblallergylocation (
	allergylocationid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	allergylocationname VARCHAR(100)
);

CREATE TABLE tblallergyreaction (
	allergyreactionid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	allergylocationid INT NOT NULL DEFAULT 0,
	allergyreactionname VARCHAR(100)
);

CREATE TABLE tblallergyseverity (
	allergyseverityid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	allergyseverityname VARCHAR(100)
);
