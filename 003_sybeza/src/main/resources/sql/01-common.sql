-- Core tables of 003_sybeza: the admin users and the subscriptions the admin edits.
CREATE TABLE tbladminuser (
	userid VARCHAR(50) NOT NULL PRIMARY KEY,
	password VARCHAR(255) NOT NULL
);

-- The admin: user id admin, password admin123, stored encoded as com.sybeza.common.Encode does.
INSERT INTO tbladminuser (userid, password) VALUES ('admin', 'YWRtaW4xMjM=');

CREATE TABLE tblsubscription (
	subscriptionid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	subscriptionvalue VARCHAR(100),
	subscriptiondescription VARCHAR(255)
);
