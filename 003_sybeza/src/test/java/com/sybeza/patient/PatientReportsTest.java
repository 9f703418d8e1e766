/*
 * Checks the PDF reports of a patient's chart. Each test seeds rows with jdbc, requests a report
 * URL, expects a redirect to a file under report/ whose name ends in a 36-character id and .pdf,
 * then reads page 1 of that file through the servlet context's real path with PdfTextExtractor and
 * looks for the seeded text. The allergy report is also checked across two sessions: a report made
 * earlier keeps its text after another patient makes one, a patient asking for another patient's
 * allergy is sent to their own allergy list, an unknown allergy id goes back to the list, and a
 * login typed in another letter case still gets the patient's own report.
 */
package com.sybeza.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sybeza.common.Encode;
import com.sybeza.doctor.DoctorTestSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The PDF reports of a patient's chart, written under report/ and redirected to. */
public class PatientReportsTest extends DoctorTestSupport {

	/** The end of a report name made for one session: a random id, then .pdf. */
	private static final String SESSION_PDF = "_[-0-9a-f]{36}\\.pdf";

	/** Opens the report page, checks it redirects to report/ and a name matching the pattern, and returns the text of that PDF. */
	private String report(String name, String url, String... params) throws Exception {
		// The report page redirects to the new file instead of rendering it.
		String pdf = get(url, params).getRedirectedUrl();
		// matches() must cover the whole URL, so name supplies the prefix and the id pattern, e.g.
		// "report/pmhreport_" followed by 36 characters and ".pdf".
		assertTrue(pdf, pdf.matches("report/" + name));
		// getRealPath turns the redirect path into the file on disk; only page 1 is read, so
		// seeded text must land there.
		return new PdfTextExtractor(new PdfReader(servletContext.getRealPath("/" + pdf))).getTextFromPage(1);
	}

	private String lastId(String column, String table) {
		// The largest id is taken as the row just inserted.
		return value("select max(" + column + ") from " + table);
	}

	@Test
	public void advanceDirectiveReport() throws Exception {
		jdbc.update("insert into tblpatientadvancedirective (patientid,practiceid,providerid,servicedate,directive) values (?,?,?,'2022-04-04','No CPR')",
				patientid, practiceid, userid);
		// The report must hold both the directive and the patient's name.
		String text = report("advderecreport" + SESSION_PDF, "advdirectivereport.html", "advid", lastId("advdirectiveid", "tblpatientadvancedirective"), "pid", patientid);
		assertTrue(text, text.contains("No CPR") && text.contains("Bob Ray"));
	}

	@Test
	public void allergyReport() throws Exception {
		// A severity row whose name must appear in the report, joined through the allergy's
		// severity id.
		jdbc.update("insert into tblallergyseverity (allergyseverityname) values ('Severe')");
		jdbc.update("insert into tblpatientallergy (patientid,providerid,practiceid,allergyseverityid,startdate,comments,status) values (?,?,?,?,'2020-05-06','Rash',1)",
				patientid, userid, practiceid, lastId("allergyseverityid", "tblallergyseverity"));
		String pdf = get("allergiesdetailsreport.html", "aid", lastId("allergyid", "tblpatientallergy"), "pid", patientid).getRedirectedUrl();
		// The pattern is written out in full here; it is the same as "allergyreport" +
		// SESSION_PDF.
		assertTrue(pdf, pdf.matches("report/allergyreport_[-0-9a-f]{36}\\.pdf"));
		String text = new PdfTextExtractor(new PdfReader(servletContext.getRealPath("/" + pdf))).getTextFromPage(1);
		assertTrue(text, text.contains("Rash") && text.contains("Severe"));
	}

	/** Adds an allergy with the comment to the patient and returns its id. */
	private String allergy(String patient, String comment) {
		// Every seeded allergy goes to the given patient with the test provider and practice.
		jdbc.update("insert into tblpatientallergy (patientid,providerid,practiceid,startdate,comments,status) values (?,?,?,'2020-05-06',?,1)",
				patient, userid, practiceid, comment);
		return lastId("allergyid", "tblpatientallergy");
	}

	/** A second patient logs in, in a session of their own; returns that patient's id. */
	private String otherPatientLogsIn() throws Exception {
		String other = unique("pat");
		// The other patient is stored with an encoded password so the login below succeeds.
		jdbc.update("insert into tblpatient (patientid,password,fname,lname,dob,phone,sex,status) values (?,?,'Eve','Kim','1990-01-01','5550000001','Female',1)",
				other, Encode.encodeString("pw9"));
		// Replacing the session makes every later request run as the other patient.
		session = new MockHttpSession(servletContext);
		assertEquals("patienthome.html", post("patientlogin.html", "patientid", other, "password", "pw9").getRedirectedUrl());
		return other;
	}

	@Test
	public void allergyReportStaysWhileAnotherUserMakesOne() throws Exception {
		// The first report is made while the superclass's session is active, and its path is kept.
		String pdf = get("allergiesdetailsreport.html", "aid", allergy(patientid, "Rash"), "pid", patientid).getRedirectedUrl();
		String other = otherPatientLogsIn();
		get("allergiesdetailsreport.html", "aid", allergy(other, "Hives"));
		String text = new PdfTextExtractor(new PdfReader(servletContext.getRealPath("/" + pdf))).getTextFromPage(1);
		// The first file still holding "Rash" shows the second report did not overwrite it.
		assertTrue(text, text.contains("Rash"));
	}

	@Test
	public void patientGetsNoAllergyReportOfAnotherPatient() throws Exception {
		String aid = allergy(patientid, "Rash");
		String other = otherPatientLogsIn();
		// The allergy is not the logged-in patient's, so the page sends them to their own allergy
		// list instead of making a report.
		assertEquals("patientallergies.html?pid=" + other, get("allergiesdetailsreport.html", "aid", aid).getRedirectedUrl());
	}

	@Test
	public void allergyReportOfNoAllergyGoesBackToAllergies() throws Exception {
		// Id 0 matches no allergy, so the page redirects back to the list of the given pid.
		assertEquals("patientallergies.html?pid=" + patientid, get("allergiesdetailsreport.html", "aid", "0", "pid", patientid).getRedirectedUrl());
	}

	/** Login takes the id in any letter case, as the database compares it; the patient still gets the report of their own allergy. */
	@Test
	public void patientLoggedInWithOtherLetterCaseGetsOwnAllergyReport() throws Exception {
		String aid = allergy(patientid, "Rash");
		// The password is set here because the superclass's patient has none set in this class.
		jdbc.update("update tblpatient set password=? where patientid=?", Encode.encodeString("pw9"), patientid);
		session = new MockHttpSession(servletContext);
		// The id is sent upper-cased; the login must still succeed.
		assertEquals("patienthome.html", post("patientlogin.html", "patientid", patientid.toUpperCase(), "password", "pw9").getRedirectedUrl());
		String pdf = get("allergiesdetailsreport.html", "aid", aid).getRedirectedUrl();
		// The report is made, so the upper-cased login is still matched to the patient's own
		// allergy.
		assertTrue(pdf, pdf.startsWith("report/allergyreport_"));
	}

	@Test
	public void pastHistoryReport() throws Exception {
		// Before any history row exists, the report redirects to the history page.
		assertEquals("pastmedicalhistory.html?pid=" + patientid, get("pmhreport.html", "pid", patientid).getRedirectedUrl());
		jdbc.update("insert into tblpastmedicalhistory (patientid,practiceid,providerid,majorevents,socialhist) values (?,?,?,'Appendectomy','Non-smoker')",
				patientid, practiceid, userid);
		String text = report("pmhreport" + SESSION_PDF, "pmhreport.html", "pid", patientid);
		assertTrue(text, text.contains("Appendectomy") && text.contains("Non-smoker"));
	}

	@Test
	public void immunizationReport() throws Exception {
		jdbc.update("insert into tblvaccinetype (vaccinetypename) values ('Tetanus')");
		// The allergy is tied to the vaccine type just inserted, whose name must show in the
		// report.
		jdbc.update("insert into tblpatientimmunization (patientid,providerid,practiceid,vaccinetypeid,admindate,comments) values (?,?,?,?,'2021-03-04','left arm')",
				patientid, userid, practiceid, lastId("vaccinetypeid", "tblvaccinetype"));
		String text = report("immunizationreport" + SESSION_PDF, "patientimmunizationsreport.html", "immunId",
				lastId("patientimmunizationid", "tblpatientimmunization"), "pid", patientid);
		assertTrue(text, text.contains("Tetanus") && text.contains("left arm"));
	}

	@Test
	public void medicalChartReport() throws Exception {
		// One chart row with the fields the report prints; blood pressure and assessment are
		// checked.
		jdbc.update("insert into tblpatientmadicalchart (patientid,practiceid,providerid,bloodpressure,chartdate,appdate,apptime,assessment) values (?,?,?,'120/80','2022-02-02','2022-02-02','10:00','Well')",
				patientid, practiceid, userid);
		String text = report("madicalchart" + SESSION_PDF, "patientmchartreport.html", "mcid", lastId("chartid", "tblpatientmadicalchart"), "pid", patientid);
		assertTrue(text, text.contains("120/80") && text.contains("Well"));
	}

	@Test
	public void prescriptionReport() throws Exception {
		jdbc.update("insert into tblprescription (patientid,practiceid,providerid,appdate,presdate) values (?,?,?,'2022-03-03','2022-03-03')",
				patientid, practiceid, userid);
		String presid = lastId("prescriptionid", "tblprescription");
		// The medicine is tied to the prescription just inserted, and its name and description
		// must both appear.
		jdbc.update("insert into tblmadicine (prescriptionid,madicinename,description) values (?,'Aspirin','twice a day')", presid);
		String text = report("prescription" + SESSION_PDF, "patientprescriptionreport.html", "presid", presid, "pid", patientid);
		assertTrue(text, text.contains("Aspirin") && text.contains("twice a day"));
	}
}
