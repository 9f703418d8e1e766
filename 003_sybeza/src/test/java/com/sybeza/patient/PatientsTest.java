/*
 * Exercises the doctor's patient screens end to end through the inherited get and post helpers,
 * then checks the forwarded or redirected URL, the request and session attributes the controller
 * left, and the rows in tblpatient and tblpatientaccess read through jdbc. Several tests work on
 * the inherited fixture patient patientid, whose first and last names the assertions take to be
 * Bob and Ray. Tests that add rows use unique last names so that lookups by name match only their
 * own row. Sending mail is checked against an SMTP server started inside the test.
 */
package com.sybeza.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sybeza.common.ControllerHelper;
import com.sybeza.common.Encode;
import com.sybeza.doctor.DoctorTestSupport;
import com.sybeza.patient.bean.Patient;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** The doctor's patient screens: addpatient, editpatient, viewpatient, deletepatient, patientchart, patienthome, basic info, settings. */
public class PatientsTest extends DoctorTestSupport {

	/**
	 * Reads a list that the last request put into the request scope. The servlet API returns null
	 * for a missing attribute, so callers that iterate it fail on an absent list.
	 */
	private List list(String name) {
		return (List) request.getAttribute(name);
	}

	@Test
	public void addedPatientIsStoredAndMailedTheLogin() throws Exception {
		// A local SMTP server on port 2525 receives what the application sends during the add. The
		// try/finally stops it even when an assertion fails, so the port is free for later runs.
		GreenMail smtp = new GreenMail(new ServerSetup(2525, null, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String lname = unique("Roe");
			assertEquals("/WEB-INF/jsp/addpatient.jsp", get("addpatient.html").getForwardedUrl());
			// A valid add redirects to the patient list instead of forwarding. This is how the
			// test tells success apart from the refused case, which forwards back to the form.
			assertEquals("viewpatient.html", post("addpatient.html", "fname", "Pat", "lname", lname, "patientemail", "pat@example.org",
					"dob", "1980-01-02", "phone", "5550100101", "sex", "F", "address", "1 Main St").getRedirectedUrl());
			// The redirect carries no ID, so the new row is found by its unique last name, its
			// creator and the address that was posted.
			String id = value("select patientid from tblpatient where lname=? and createdby=? and address='1 Main St'", lname, userid);
			// Waits up to 5000 ms for exactly one incoming message. This makes the check
			// independent of whether the mail is sent before or after the redirect.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
			String password = value("select password from tblpatient where patientid=?", id);
			// The stored password is encoded, so it is passed through Encode.decodeString before
			// the test looks for it in the mail body. The body also has to name the new patient ID
			// as the user ID.
			assertTrue(body, body.contains("User Id is: " + id) && body.contains("Password is: " + Encode.decodeString(password)));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void patientWithoutNameIsRefused() throws Exception {
		String lname = unique("Roe");
		// An empty first name makes the controller forward back to addpatient.jsp. The count that
		// follows proves that no row was written under the unique last name.
		assertEquals("/WEB-INF/jsp/addpatient.jsp", post("addpatient.html", "fname", "", "lname", lname, "patientemail", "pat@example.org",
				"dob", "1980-01-02", "phone", "5550100101", "sex", "F").getForwardedUrl());
		assertEquals(0, jdbc.queryForInt("select count(*) from tblpatient where lname=?", lname));
	}

	@Test
	public void patientIsEditedListedAndDeleted() throws Exception {
		// City and zip are set directly and are left out of the edit post. The assertion on the
		// concatenated columns then proves that editing keeps fields the form does not send.
		jdbc.update("update tblpatient set city='Springfield', zip='12345' where patientid=?", patientid);
		assertEquals("/WEB-INF/jsp/editpatient.jsp", get("editpatient.html", "pid", patientid).getForwardedUrl());
		assertEquals("viewpatient.html", post("editpatient.html", "pid", patientid, "fname", "Rob", "lname", "Ray",
				"patientemail", "rob@example.org", "dob", "1980-02-03", "phone", "5550000001", "sex", "Male").getRedirectedUrl());
		// concat joins the new first name with the untouched city and zip, giving "Rob Springfield
		// 12345".
		assertEquals("Rob Springfield 12345", value("select concat(fname,' ',city,' ',zip) from tblpatient where patientid=?", patientid));
		// Editing records the logged-in doctor as modifiedby.
		assertEquals(userid, value("select modifiedby from tblpatient where patientid=?", patientid));
		assertEquals("/WEB-INF/jsp/viewpatient.jsp", get("viewpatient.html").getForwardedUrl());
		assertTrue(ids(list("patientList")).contains(patientid));
		// Deleting forwards straight to the list view, and the refreshed patientList no longer
		// holds the ID.
		assertEquals("/WEB-INF/jsp/viewpatient.jsp", get("deletepatient.html", "pid", patientid).getForwardedUrl());
		assertEquals(0, jdbc.queryForInt("select count(*) from tblpatient where patientid=?", patientid));
		assertTrue(!ids(list("patientList")).contains(patientid));
	}

	@Test
	public void chartFindsPatientByNameDobAndRecordNumber() throws Exception {
		String lname = unique("Zed");
		// The unique last name makes the name search match only this patient, so the first entry
		// of the list has to be the fixture patient.
		jdbc.update("update tblpatient set lname=?, dob='1911-11-11' where patientid=?", lname, patientid);
		assertEquals("/WEB-INF/jsp/patientchart.jsp", get("patientchart.html", "lname", lname).getForwardedUrl());
		assertEquals(patientid, ids(list("patientList")).get(0));
		get("patientchart.html", "dob", "1911-11-11");
		assertTrue(ids(list("patientList")).contains(patientid));
		get("patientchart.html", "recno", patientid);
		// A record number search by patient ID finds exactly one patient.
		assertEquals(1, list("patientList").size());
		get("patientchart.html", "fname", "Bob");
		assertTrue(ids(list("patientList")).contains(patientid));
	}

	@Test
	public void patientHomeLogsTheDoctorsAccessOncePerDayAndShowsThePhoto() throws Exception {
		// An empty file named after the patient ID in the webapp's patientimages folder is enough
		// for the home page to offer the photo. It is deleted in the finally block.
		File photo = new File("src/main/webapp/patientimages/" + patientid + ".jpg");
		photo.createNewFile();
		try {
			assertEquals("/WEB-INF/jsp/patienthome.jsp", get("patienthome.html", "pid", patientid).getForwardedUrl());
			get("patienthome.html", "pid", patientid);
			assertEquals(patientid + ".jpg", request.getAttribute("patientPic"));
			assertEquals("Bob Ray", request.getAttribute("pname"));
		} finally {
			photo.delete();
		}
		// The access row holds practiceid as a string and today's date from
		// ControllerHelper.getDate(), so the count matches only the visits made in this test run.
		assertEquals(1, jdbc.queryForInt("select count(*) from tblpatientaccess where patientid=? and providerid=? and practiceid=? and accessdate=?",
				patientid, userid, String.valueOf(practiceid), ControllerHelper.getDate()));
		// The home page remembers the patient it showed in the session under patientId.
		assertEquals(patientid, session.getAttribute("patientId"));
		assertEquals("/WEB-INF/jsp/patientaccesshis.jsp", get("patientaccesshistory.html", "pid", patientid).getForwardedUrl());
		List access = list("patientAccessHis");
		assertEquals(1, access.size());
	}

	@Test
	public void basicInfoIsEditedAndSettingsSaved() throws Exception {
		assertEquals("/WEB-INF/jsp/patientbasicinfo.jsp", get("patientbasicinfo.html", "pid", patientid).getForwardedUrl());
		assertEquals("/WEB-INF/jsp/editpatientinfo.jsp", get("editpatientinfo.html", "pid", patientid).getForwardedUrl());
		// Saving basic info redirects back to the basic info page of the same patient, with the ID
		// in the query string.
		assertEquals("patientbasicinfo.html?pid=" + patientid, post("editpatientinfo.html", "pid", patientid, "fname", "Bob",
				"lname", "Ray", "patientemail", "bob@example.org", "dob", "1980-02-03", "phone", "5550000000", "sex", "Male",
				"city", "Springfield", "zip", "12345").getRedirectedUrl());
		// The saved values are read back through the patientManager bean, not with SQL, which also
		// checks how the Patient bean maps city and email.
		Patient patient = (Patient) ((List) ((com.sybeza.patient.service.PatientManager) bean("patientManager")).getPatientListById(patientid)).get(0);
		assertEquals("Springfield", patient.getCity());
		assertEquals("bob@example.org", patient.getPatientemail());
		assertEquals("/WEB-INF/jsp/patientsettings.jsp", get("patientsettings.html", "pid", patientid).getForwardedUrl());
		assertEquals("patientsettings.html?pid=" + patientid, post("patientsettings.html", "pid", patientid,
				"reminderstatus", "1").getRedirectedUrl());
		// The settings form stores reminderstatus as posted, so "1" reads back as the string "1".
		assertEquals("1", value("select reminderstatus from tblpatient where patientid=?", patientid));
	}

	/**
	 * Maps a list of Patient beans to their IDs, in list order, so that tests can use contains and
	 * get(0) on IDs.
	 */
	private static List ids(List patients) {
		List ids = new java.util.ArrayList();
		for (Object p : patients)
			ids.add(((Patient) p).getPatientid());
		return ids;
	}
}
