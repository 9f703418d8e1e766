/*
 * Drives the patient-facing pages after a patient logs in with a password. Setup gives the test
 * patient an encoded password and one appointment, opens a new session and checks that a wrong
 * password redirects to the login error page and the right one to patienthome.html. Each test then
 * requests a page and reads its model attributes, or calls controller methods over DWR through
 * dwr, checking that the patient sees only their own allergies, status-1 documents, e-scripts and
 * messages. A new session without login, or a record under another patient id, must return none of
 * that data.
 */
package com.sybeza.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybeza.common.Encode;
import com.sybeza.doctor.DoctorTestSupport;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.bean.Message;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The patient's own pages after patientlogin: home, appointments, documents, e-scripts, messages, referrals; home.html logs out. */
public class PatientPortalTest extends DoctorTestSupport {

	@Before
	public void patientLogsIn() throws Exception {
		// The password is stored through Encode.encodeString, in the form the login below accepts.
		jdbc.update("update tblpatient set password=? where patientid=?", Encode.encodeString("pw9"), patientid);
		// One appointment with status 0 on 2030-01-02, read back by the appointments test.
		jdbc.update("insert into tblappointment (providerid,patientid,practiceid,starttime,endtime,appdate,status) values (?,?,?,'09:00 AM','09:30 AM','2030-01-02',0)",
				userid, patientid, practiceid);
		// A new session, so the login checks below run without any earlier login in the session.
		session = new MockHttpSession(servletContext);
		// The wrong password must fail before the right one logs in, leaving the patient logged in
		// for every test.
		assertEquals("patientlogin.html?mode=error", post("patientlogin.html", "patientid", patientid, "password", "wrong").getRedirectedUrl());
		assertEquals("patienthome.html", post("patientlogin.html", "patientid", patientid, "password", "pw9").getRedirectedUrl());
	}

	/**
	 * Same stripping of the view prefix as in the chart tests; a redirecting page makes replace
	 * throw.
	 */
	private String page(String url) throws Exception {
		return get(url).getForwardedUrl().replace("/WEB-INF/jsp/", "");
	}

	private Object first(String model) {
		return ((List) request.getAttribute(model)).get(0);
	}

	@Test
	public void homeShowsThePatientWithoutLoggingAnAccessAndPublicHomeLogsOut() throws Exception {
		assertEquals("patienthome.jsp", page("patienthome.html"));
		assertEquals("Bob Ray", request.getAttribute("pname"));
		// Opening home must not add a row to tblpatientaccess for the patient.
		assertEquals(0, jdbc.queryForInt("select count(*) from tblpatientaccess where patientid=?", patientid));
		assertEquals("home.jsp", page("home.html"));
		// After home.html the session no longer holds "patientUid".
		assertEquals(null, session.getAttribute("patientUid"));
	}

	@Test
	public void allergyDetailsShowOnlyThePatientsOwnAllergy() throws Exception {
		String other = unique("pat");
		// A second patient gets an allergy identical to the logged-in patient's.
		jdbc.update("insert into tblpatient (patientid,fname,lname,dob,status) values (?,'Eve','Kim','1990-01-01',1)", other);
		for (String patient : new String[] { patientid, other })
			jdbc.update("insert into tblpatientallergy (patientid,providerid,practiceid,startdate,comments,status) values (?,?,?,'2020-05-06','Rash',1)",
					patient, userid, practiceid);
		get("patientallergiesdetails.html", "aid", value("select max(allergyid) from tblpatientallergy where patientid=?", patientid));
		// No pid is sent, so the patient comes from the login: the own allergy lists one entry.
		assertEquals(1, ((List) request.getAttribute("patientAllergyList")).size());
		get("patientallergiesdetails.html", "aid", value("select max(allergyid) from tblpatientallergy where patientid=?", other));
		// The other patient's allergy id gives an empty list.
		assertEquals(0, ((List) request.getAttribute("patientAllergyList")).size());
	}

	@Test
	public void appointmentsAndReferralsListTheAppointments() throws Exception {
		assertEquals("patientappointment.jsp", page("patientappointment.html"));
		assertEquals("2030-01-02", ((com.sybeza.doctor.bean.Appointment) first("patientAppoList")).getAppdate());
		assertEquals("patientreferrals.jsp", page("patientreferrals.html"));
		// The referrals page reuses "patientAppoList" and lists the single seeded appointment.
		assertEquals(1, ((List) request.getAttribute("patientAppoList")).size());
	}

	@Test
	public void documentsListOnlySignedOnes() throws Exception {
		jdbc.update("insert into tbldocument (documentname,filename,documenttypeid,uploaddate,practiceid,providerid,patientid,comments,status) values ('Lab','lab.pdf',1,'2022-01-01',?,?,?,'fine',1)",
				practiceid, userid, patientid);
		// The second document has status 0 and must stay out of the list.
		jdbc.update("insert into tbldocument (documentname,filename,documenttypeid,uploaddate,practiceid,providerid,patientid,comments,status) values ('Draft','d.pdf',1,'2022-01-01',?,?,?,'open',0)",
				practiceid, userid, patientid);
		assertEquals("patientdocument.jsp", page("patientdocument.html"));
		assertEquals(1, ((List) request.getAttribute("documentList")).size());
		// The type name is joined through documenttypeid 1.
		assertEquals("Lab Result", ((Document) first("documentList")).getDocumenttypename());
	}

	@Test
	public void escriptsAreListedAndReadThroughDwr() throws Exception {
		jdbc.update("insert into tblpharmacy (pharmacyname) values ('Corner Pharmacy')");
		jdbc.update("insert into tblescript (scripttypeid,pharmacyid,patientid,providerid,practiceid,script,scriptdate,status) values (0,?,?,?,?,'Take two daily','2022-01-01',1)",
				value("select max(pharmacyid) from tblpharmacy"), patientid, userid, String.valueOf(practiceid));
		assertEquals("patientescript.jsp", page("patientescript.html"));
		EScript script = (EScript) first("scriptList");
		assertEquals("Corner Pharmacy", script.getPharmacyname());
		// The e-script is read through DWR by its id; the reply text must contain the script.
		String reply = dwr("PatientEscriptController", "getEScriptListById", "number:0", "string:" + script.getEscriptid());
		assertTrue(reply, reply.contains("Take two daily"));
		// An e-script under a different patient id must not be returned to this patient.
		jdbc.update("insert into tblescript (patientid,providerid,practiceid,script,status) values (?,?,?,'Not yours',1)", patientid + "x", userid, String.valueOf(practiceid));
		assertFalse(dwr("PatientEscriptController", "getEScriptListById", "number:0", "string:" + value("select max(escriptid) from tblescript where patientid=?", patientid + "x")).contains("Not yours"));
		// A new session without login gets no e-script text.
		session = new MockHttpSession(servletContext);
		assertFalse(dwr("PatientEscriptController", "getEScriptListById", "number:0", "string:" + script.getEscriptid()).contains("Take two daily"));
		// A practice login reads the same e-script.
		loginAsPracticeOwner();
		assertTrue(dwr("PatientEscriptController", "getEScriptListById", "number:0", "string:" + script.getEscriptid()).contains("Take two daily"));
	}

	@Test
	public void dwrListsNoPatientsToAVisitor() throws Exception {
		session = new MockHttpSession(servletContext);
		// Each of the three DWR list methods must leave the patient id out of its reply to a
		// session without login.
		assertFalse(dwr("DWRConnection", "getPatientList").contains(patientid));
		assertFalse(dwr("DoctorWeeklyScheduleController", "getPatientList", "number:0").contains(patientid));
		assertFalse(dwr("NewMessageController", "PopulateList", "number:0", "string:2", "string:" + practiceid).contains(patientid));
	}

	@Test
	public void messagesAreListedAndReadThroughDwr() throws Exception {
		// A message with roleid 2 sent to the patient from userid, whose name the list shows as
		// sender.
		jdbc.update("insert into tblmessage (msgto,msgfrom,msgsubject,msgbody,msgdate,roleid,status) values (?,?,'Results','Your results are fine','2022-01-01',2,0)",
				patientid, userid);
		assertEquals("patientmessage.jsp", page("patientmessage.html"));
		Message message = (Message) first("patientMsgList");
		assertEquals("Ann Lee", message.getName());
		String reply = dwr("PatientMessageController", "getMessageListById", "number:0", "string:" + message.getMsgid());
		assertTrue(reply, reply.contains("Your results are fine"));
		// A message to a different patient id must not be returned.
		jdbc.update("insert into tblmessage (msgto,msgfrom,msgsubject,msgbody,roleid) values (?,?,'Results','Not yours',2)", patientid + "x", userid);
		assertFalse(dwr("PatientMessageController", "getMessageListById", "number:0", "string:" + value("select max(msgid) from tblmessage where msgto=?", patientid + "x")).contains("Not yours"));
		// A new session without login reads nothing, not even the patient's own message.
		session = new MockHttpSession(servletContext);
		assertFalse(dwr("PatientMessageController", "getMessageListById", "number:0", "string:" + message.getMsgid()).contains("Your results are fine"));
	}
}
