package com.sybeza.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sybeza.doctor.DoctorTestSupport;

import org.junit.Test;

/** The PDF reports of a patient's chart, written under report/ and redirected to. */
public class PatientReportsTest extends DoctorTestSupport {

	/** Opens the report page and returns the text of the PDF it redirects to. */
	private String report(String pdf, String url, String... params) throws Exception {
		assertEquals("report/" + pdf, get(url, params).getRedirectedUrl());
		return new PdfTextExtractor(new PdfReader(servletContext.getRealPath("/report/" + pdf))).getTextFromPage(1);
	}

	private String lastId(String column, String table) {
		return value("select max(" + column + ") from " + table);
	}

	@Test
	public void advanceDirectiveReport() throws Exception {
		jdbc.update("insert into tblpatientadvancedirective (patientid,practiceid,providerid,servicedate,directive) values (?,?,?,'2022-04-04','No CPR')",
				patientid, practiceid, userid);
		String text = report("advderecreport.pdf", "advdirectivereport.html", "advid", lastId("advdirectiveid", "tblpatientadvancedirective"), "pid", patientid);
		assertTrue(text, text.contains("No CPR") && text.contains("Bob Ray"));
	}

	@Test
	public void allergyReport() throws Exception {
		jdbc.update("insert into tblallergyseverity (allergyseverityname) values ('Severe')");
		jdbc.update("insert into tblpatientallergy (patientid,providerid,practiceid,allergyseverityid,startdate,comments,status) values (?,?,?,?,'2020-05-06','Rash',1)",
				patientid, userid, practiceid, lastId("allergyseverityid", "tblallergyseverity"));
		String pdf = get("allergiesdetailsreport.html", "aid", lastId("allergyid", "tblpatientallergy"), "pid", patientid).getRedirectedUrl();
		assertTrue(pdf, pdf.matches("report/allergyreport_[-0-9a-f]{36}\\.pdf"));
		String text = new PdfTextExtractor(new PdfReader(servletContext.getRealPath("/" + pdf))).getTextFromPage(1);
		assertTrue(text, text.contains("Rash") && text.contains("Severe"));
	}

	@Test
	public void pastHistoryReport() throws Exception {
		assertEquals("pastmedicalhistory.html?pid=" + patientid, get("pmhreport.html", "pid", patientid).getRedirectedUrl());
		jdbc.update("insert into tblpastmedicalhistory (patientid,practiceid,providerid,majorevents,socialhist) values (?,?,?,'Appendectomy','Non-smoker')",
				patientid, practiceid, userid);
		String text = report("pmhreport.pdf", "pmhreport.html", "pid", patientid);
		assertTrue(text, text.contains("Appendectomy") && text.contains("Non-smoker"));
	}

	@Test
	public void immunizationReport() throws Exception {
		jdbc.update("insert into tblvaccinetype (vaccinetypename) values ('Tetanus')");
		jdbc.update("insert into tblpatientimmunization (patientid,providerid,practiceid,vaccinetypeid,admindate,comments) values (?,?,?,?,'2021-03-04','left arm')",
				patientid, userid, practiceid, lastId("vaccinetypeid", "tblvaccinetype"));
		String text = report("immunizationreport.pdf", "patientimmunizationsreport.html", "immunId",
				lastId("patientimmunizationid", "tblpatientimmunization"), "pid", patientid);
		assertTrue(text, text.contains("Tetanus") && text.contains("left arm"));
	}

	@Test
	public void medicalChartReport() throws Exception {
		jdbc.update("insert into tblpatientmadicalchart (patientid,practiceid,providerid,bloodpressure,chartdate,appdate,apptime,assessment) values (?,?,?,'120/80','2022-02-02','2022-02-02','10:00','Well')",
				patientid, practiceid, userid);
		String text = report("madicalchart.pdf", "patientmchartreport.html", "mcid", lastId("chartid", "tblpatientmadicalchart"), "pid", patientid);
		assertTrue(text, text.contains("120/80") && text.contains("Well"));
	}

	@Test
	public void prescriptionReport() throws Exception {
		jdbc.update("insert into tblprescription (patientid,practiceid,providerid,appdate,presdate) values (?,?,?,'2022-03-03','2022-03-03')",
				patientid, practiceid, userid);
		String presid = lastId("prescriptionid", "tblprescription");
		jdbc.update("insert into tblmadicine (prescriptionid,madicinename,description) values (?,'Aspirin','twice a day')", presid);
		String text = report("prescription.pdf", "patientprescriptionreport.html", "presid", presid, "pid", patientid);
		assertTrue(text, text.contains("Aspirin") && text.contains("twice a day"));
	}
}
