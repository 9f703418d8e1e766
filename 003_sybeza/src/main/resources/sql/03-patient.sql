-- Tables of com.sybeza.patient.bean (owner: 003-patient).
-- tblpatient keeps the column order com.sybeza.connection.DWRConnection reads
-- (1 patientid, 3 patientemail, 4 fname, 5 lname, 6 dob, 7 address, 13 phone, 16 sex,
-- 17 createdate, 18 createdby, 19 modifidate, 20 modifiedby, 21 status).

CREATE TABLE tblpatient (
	patientid VARCHAR(50) NOT NULL PRIMARY KEY,
	password VARCHAR(100),
	patientemail VARCHAR(100),
	fname VARCHAR(50),
	lname VARCHAR(50),
	dob VARCHAR(20),
	address VARCHAR(255),
	address2 VARCHAR(255),
	city VARCHAR(50),
	state VARCHAR(50),
	zip VARCHAR(20),
	country VARCHAR(50),
	phone VARCHAR(30),
	mob VARCHAR(30),
	fax VARCHAR(30),
	sex VARCHAR(10),
	createdate VARCHAR(30),
	createdby VARCHAR(50),
	modifidate VARCHAR(30),
	modifiedby VARCHAR(50),
	status INT NOT NULL DEFAULT 1,
	reminderstatus VARCHAR(10)
);

CREATE TABLE tblpatientinsurance (
	patientinsuid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	payerid INT NOT NULL DEFAULT 0,
	planname VARCHAR(100),
	priority VARCHAR(20),
	type VARCHAR(50),
	relationtoinsured VARCHAR(50),
	startdate VARCHAR(20),
	enddate VARCHAR(20),
	insuredidno VARCHAR(50),
	groupnumber VARCHAR(50),
	employername VARCHAR(100),
	insupaytype VARCHAR(50),
	paymenttype VARCHAR(50),
	copayamt INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tblpatientaccess (
	accessid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	providerid VARCHAR(50),
	practiceid VARCHAR(20),
	accessdate VARCHAR(20)
);

CREATE TABLE tblpatientmadicalchart (
	chartid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	practiceid VARCHAR(20),
	providerid VARCHAR(50),
	glucoselevel VARCHAR(50),
	bloodpressure VARCHAR(50),
	height VARCHAR(50),
	weight VARCHAR(50),
	temperature VARCHAR(50),
	pulse VARCHAR(50),
	allergies TEXT,
	lastmenstrualdate VARCHAR(20),
	chartdate VARCHAR(20),
	appdate VARCHAR(20),
	apptime VARCHAR(20),
	subjective TEXT,
	objective TEXT,
	assessment TEXT,
	plan TEXT,
	infomodifydate VARCHAR(30),
	infomodifyby VARCHAR(50)
);

CREATE TABLE tblpastmedicalhistory (
	pmhid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	practiceid VARCHAR(20),
	providerid VARCHAR(50),
	majorevents TEXT,
	allergies TEXT,
	medicalprob TEXT,
	familymedicalhist TEXT,
	preventativecare TEXT,
	socialhist TEXT,
	nutritionhist TEXT,
	develophist TEXT
);

CREATE TABLE tblpatientallergy (
	allergyid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	providerid VARCHAR(50),
	practiceid VARCHAR(20),
	allergytypeid INT NOT NULL DEFAULT 0,
	allergysubtypeid INT NOT NULL DEFAULT 0,
	allergylocationid INT NOT NULL DEFAULT 0,
	allergyreactionid INT NOT NULL DEFAULT 0,
	allergyseverityid INT NOT NULL DEFAULT 0,
	startdate VARCHAR(20),
	comments TEXT,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tblpatientadvancedirective (
	advdirectiveid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	practiceid VARCHAR(20),
	providerid VARCHAR(50),
	servicedate VARCHAR(20),
	directive TEXT
);

CREATE TABLE tblprescription (
	prescriptionid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	practiceid INT NOT NULL DEFAULT 0,
	providerid VARCHAR(50),
	appdate VARCHAR(20),
	presdate VARCHAR(20)
);

CREATE TABLE tblmadicine (
	madicineid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	prescriptionid INT NOT NULL DEFAULT 0,
	madicinename VARCHAR(100),
	description TEXT
);

CREATE TABLE tblpatientimmunization (
	patientimmunizationid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	patientid VARCHAR(50),
	providerid VARCHAR(50),
	practiceid VARCHAR(20),
	vaccinetypeid INT NOT NULL DEFAULT 0,
	vaccinelotid INT NOT NULL DEFAULT 0,
	admindate VARCHAR(20),
	comments TEXT
);
