/*
 * Checks the PDF reports of the doctor screens: setup adds today's appointments, one already seen,
 * with lobby and room times, for the setup patient and one pending for a second patient. The
 * report helper posts a report form, checks that the redirect names a file under report/ with a
 * UUID, and extracts the first page's text for the test to inspect. Further tests check that
 * another user's report goes to a different file and that a visitor without a session is sent to
 * login.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sybeza.common.ControllerHelper;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The PDF reports written to report/doctorappreport_<UUID>.pdf, one file per session: doctorvisitreport,
 * docpendingappreport, patientwaittimereport, waittimereportperpatient, empattendreport.
 */
public class ReportsTest extends DoctorTestSupport {

	/**
	 * Read once per test instance, so setup and the posted forms use the same day.
	 */
	private final String today = ControllerHelper.getDate();

	@Before
	public void seenAndPendingAppointments() {
		// Status 3, with lobby at 09:00 and room at 09:20, gives the 20 minutes the wait reports
		// show.
		jdbc.update("insert into tblappointment (providerid,patientid,practiceid,starttime,endtime,appdate,status,lobbytime,roomtime)"
				+ " values (?,?,?,'09:00 AM','09:30 AM',?,3,'09:00 AM','09:20 AM')", userid, patientid, practiceid, today);
		// A second patient, whose id is the setup patient's with p added, holds the pending
		// appointment with status 0.
		jdbc.update("insert into tblpatient (patientid,fname,lname,status) values (?,'Cid','Waits',1)", patientid + "p");
		jdbc.update("insert into tblappointment (providerid,patientid,practiceid,starttime,endtime,appdate,status)"
				+ " values (?,?,?,'10:00 AM','10:30 AM',?,0)", userid, patientid + "p", practiceid, today);
	}

	/** Posts the report form and returns the text of the PDF it redirects to, a file of this session's own. */
	private String report(String url, String... fields) throws Exception {
		String pdf = post(url, fields).getRedirectedUrl();
		// 36 characters of hex digits and hyphens is the length of a UUID in its text form.
		assertTrue(pdf, pdf.matches("report/doctorappreport_[-0-9a-f]{36}\\.pdf"));
		return new PdfTextExtractor(new PdfReader(servletContext.getRealPath("/" + pdf))).getTextFromPage(1);
	}

	@Test
	public void visitReportListsTheDaysAppointments() throws Exception {
		assertEquals("/WEB-INF/jsp/doctorvisitreport.jsp", get("doctorvisitreport.html").getForwardedUrl());
		// Without a search status the form is shown again instead of a report.
		assertEquals("/WEB-INF/jsp/doctorvisitreport.jsp", post("doctorvisitreport.html", "searchstatus", "").getForwardedUrl());
		String text = report("doctorvisitreport.html", "searchstatus", "1", "appdate", today);
		assertTrue(text, text.contains("Bob") && text.contains("Waits"));
	}

	@Test
	public void pendingReportListsOnlyPending() throws Exception {
		// The first seven characters of today's date are posted as the month.
		String text = report("docpendingappreport.html", "searchstatus", "3", "month", today.substring(0, 7));
		// Only the patient of the status 0 appointment is listed, not the one already seen.
		assertTrue(text, text.contains("Waits") && !text.contains("Bob"));
	}

	/** Another user making a report meanwhile gets another file; the first user's file keeps the first user's report. */
	@Test
	public void reportStaysWhileAnotherUserMakesOne() throws Exception {
		String pdf = post("docpendingappreport.html", "searchstatus", "3", "month", today.substring(0, 7)).getRedirectedUrl();
		session = new MockHttpSession(servletContext);
		// A second owner in a new session makes the same report.
		loginAsPracticeOwner();
		assertFalse(pdf.equals(post("docpendingappreport.html", "searchstatus", "3", "month", today.substring(0, 7)).getRedirectedUrl()));
		// The first file is read after the second report was made and still holds the first
		// practice's patient.
		String text = new PdfTextExtractor(new PdfReader(servletContext.getRealPath("/" + pdf))).getTextFromPage(1);
		assertTrue(text, text.contains("Waits"));
	}

	@Test
	public void waitTimeReportCountsLobbyToRoom() throws Exception {
		String text = report("patientwaittimereport.html", "searchstatus", "2", "appdate", today, "dateto", today);
		assertTrue(text, text.contains("Bob") && text.contains("20 Min"));
	}

	@Test
	public void waitTimePerPatientReportsThatPatient() throws Exception {
		assertEquals("/WEB-INF/jsp/waittimereportperpatient.jsp", get("waittimereportperpatient.html").getForwardedUrl());
		String text = report("waittimereportperpatient.html", "patientid", patientid, "searchstatus", "1", "appdate", today);
		assertTrue(text, text.contains("Bob") && text.contains("20 Min"));
	}

	@Test
	public void attendanceReportShowsTheLogin() throws Exception {
		String text = report("empattendreport.html", "date", today);
		// The login in setup is what this report shows as the owner's attendance.
		assertTrue(text, text.contains("Ann Lee") && text.contains("Present"));
	}

	@Test
	public void reportsSendVisitorsWithoutSessionToTheLogin() throws Exception {
		session.invalidate();
		session = new org.springframework.mock.web.MockHttpSession(servletContext);
		// Without a session the report post goes to userlogin.html, which in turn redirects to
		// login.html.
		assertEquals("userlogin.html", post("doctorvisitreport.html", "searchstatus", "1").getRedirectedUrl());
		assertEquals("login.html", get("userlogin.html").getRedirectedUrl());
	}
}
