/*
 * Exercises the admin's patient screens after the @Before login. The add test first posts a form
 * with an empty email and expects the form again, then starts an SMTP server from the GreenMail
 * library on port 2525 and posts a valid form, checking that the stored row, its creator and the
 * mailed login text agree. The second test seeds a patient by SQL, then lists, edits and deletes
 * it, checking that columns absent from the edit form survive the update.
 */
package com.sybeza.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sybeza.WebTestSupport;
import com.sybeza.common.Encode;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PatientCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The admin's patients: add (validated, mailed), list, edit, delete. */
public class AdminPatientsTest extends WebTestSupport {

	@Before
	public void adminLogsIn() throws Exception {
		// Each test gets a fresh session, so the admin logs in again before every test; the
		// redirect is not asserted here.
		post("adminlogin.html", "userid", "admin", "password", "admin123");
	}

	@Test
	public void addedPatientIsMailedTheLogin() throws Exception {
		String lname = unique("Roe");
		// With patientemail empty the add is refused and the form shown again, so no mail server
		// is needed for this step.
		assertEquals("/WEB-INF/jsp/addnewpatient.jsp", post("addnewpatient.html", "patientemail", "", "fname", "Pat", "lname", lname,
				"dob", "1980-01-02", "phone", "5550100101", "sex", "F").getForwardedUrl());
		// The server is stopped in finally so port 2525 is free again, since
		// DoctorsAndPracticesTest starts one on the same port.
		GreenMail smtp = new GreenMail(new ServerSetup(2525, null, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			assertEquals("viewallpatient.html", post("addnewpatient.html", "patientemail", "pat@example.org", "fname", "Pat", "lname", lname,
					"dob", "1980-01-02", "phone", "5550100101", "sex", "F").getRedirectedUrl());
			// lname is unique, so exactly one row matches; queryForMap throws when the query
			// yields no row or several.
			Map patient = jdbc.queryForMap("select patientid, password, createdby, status from tblpatient where lname=?", lname);
			assertEquals("admin", patient.get("createdby"));
			// Allows up to 5000 ms for one message to arrive.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
			// The expected password is the decoded stored value, so the check holds whatever
			// password the controller generated.
			assertTrue(body, body.contains("User Id is: " + patient.get("patientid") + " And Password is: "
					+ Encode.decodeString((String) patient.get("password"))));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void patientIsListedEditedAndDeleted() throws Exception {
		String pid = unique("pat");
		// The password is inserted already in stored form and is checked unchanged after the edit.
		jdbc.update("insert into tblpatient (patientid,password,patientemail,fname,lname,dob,phone,sex,createdby,status)"
				+ " values (?,'cHc=','p@example.org','Pat','Roe','1980-01-02','5550100101','F','admin',1)", pid);
		get("viewallpatient.html");
		boolean listed = false;
		for (Object p : (List) request.getAttribute("patientList"))
			listed |= pid.equals(((Patient) p).getPatientid());
		assertTrue(listed);

		// city is set only by SQL and is not posted with the edit, so finding it afterwards shows
		// the update keeps columns the form lacks.
		jdbc.update("update tblpatient set city='Springfield' where patientid=?", pid);
		assertEquals("/WEB-INF/jsp/editpatientdetails.jsp", get("editpatientdetails.html", "pid", pid).getForwardedUrl());
		assertEquals("Roe", ((PatientCommand) request.getAttribute("command")).getLname());
		assertEquals("viewallpatient.html", post("editpatientdetails.html", "pid", pid, "patientemail", "p@example.org", "fname", "Pam",
				"lname", "Roe", "dob", "1980-01-02", "phone", "5550100101", "sex", "F").getRedirectedUrl());
		Map patient = jdbc.queryForMap("select fname, password, modifiedby, city from tblpatient where patientid=?", pid);
		assertEquals("Pam", patient.get("fname"));
		assertEquals("Springfield", patient.get("city"));
		// The edit posts no password, so the stored value must stay as inserted.
		assertEquals("cHc=", patient.get("password"));
		assertEquals("admin", patient.get("modifiedby"));

		assertEquals("viewallpatient.html", get("deletepatientdetails.html", "pid", pid).getRedirectedUrl());
		// The delete is a GET that redirects to the list; the row count must then be zero.
		assertEquals(0, jdbc.queryForObject("select count(*) from tblpatient where patientid=?", Integer.class, pid).intValue());
	}
}
