/*
 * Drives each chart section of a patient through the web layer: allergies, immunizations,
 * insurance, medical charts, medication lists and advance directives are added, listed, opened,
 * edited and deleted, with database rows checked between steps. Where a form has a validator, a
 * first post with one required field blank must come back to the form page, and the filled post
 * must redirect to the section's list. Later tests seed rows directly and check that a medication
 * edit keeps to its own prescription and that a record addressed under the wrong patient is
 * neither loaded, changed nor deleted. Every step reads the patient, practice and user ids and the
 * request, session and jdbc that the superclass sets up.
 */
package com.sybeza.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sybeza.doctor.DoctorTestSupport;
import com.sybeza.patient.bean.PatientAllergy;
import com.sybeza.patient.bean.PatientImmunization;
import com.sybeza.patient.bean.PatientInsurance;
import com.sybeza.patient.bean.Prescription;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;

/**
 * The chart sections of a patient, each added (an empty required field refused where a validator
 * exists), listed, shown in detail, edited and deleted.
 */
public class ChartSectionsTest extends DoctorTestSupport {

	/**
	 * Casts the named request attribute to a raw List and returns element 0, so it only works
	 * after a page that filled that list with at least one entry; an absent attribute ends in a
	 * NullPointerException, an empty list in an IndexOutOfBoundsException.
	 */
	private Object first(String model) {
		return ((List) request.getAttribute(model)).get(0);
	}

	/**
	 * Strips the view prefix so assertions compare bare names such as "addpatientallergy.jsp"; a
	 * GET that redirects has no forwarded URL, and replace then throws a NullPointerException.
	 */
	private String jsp(String url, String... params) throws Exception {
		return get(url, params).getForwardedUrl().replace("/WEB-INF/jsp/", "");
	}

	/**
	 * The table name is concatenated into the SQL, so callers pass only the literal names used in
	 * this class; the tests use it after a delete to prove no row of the patient is left.
	 */
	private int count(String table) {
		return jdbc.queryForInt("select count(*) from " + table + " where patientid=?", patientid);
	}

	/** Adds a row to a lookup table with a unique name and gives its id. */
	private String lookup(String table, String column) {
		// The unique name keeps repeated runs from colliding with rows already in the lookup
		// table.
		String name = unique(column);
		jdbc.update("insert into " + table + " (" + column + ") values (?)", name);
		// The id column is derived from the name column, e.g. "allergytypename" becomes
		// "allergytypeid", and max() takes the row just inserted as the one with the largest id.
		return value("select max(" + column.replace("name", "id") + ") from " + table);
	}

	@Test
	public void allergies() throws Exception {
		// Five lookup rows, so every dropdown id the allergy form posts points at a real row.
		String type = lookup("tblallergytype", "allergytypename"), sub = lookup("tblallergysubtype", "allergysubtypename"),
				loc = lookup("tblallergylocation", "allergylocationname"), reac = lookup("tblallergyreaction", "allergyreactionname"),
				sev = lookup("tblallergyseverity", "allergyseverityname");
		String back = "patientallergies.html?pid=" + patientid;
		assertEquals("addpatientallergy.jsp", jsp("addpatientallergies.html", "pid", patientid));
		// Name/value pairs: index 13 holds the startdate value, left blank here, and index 15
		// holds the comments value.
		String[] fields = { "pid", patientid, "allergytypeid", type, "allergysubtypeid", sub, "allergylocationid", loc,
				"allergyreactionid", reac, "allergyseverityid", sev, "startdate", "", "comments", "Rash" };
		// The blank startdate sends the post back to the form; post does not strip the prefix, so
		// the full view path is expected.
		assertEquals("/WEB-INF/jsp/addpatientallergy.jsp", post("addpatientallergies.html", fields).getForwardedUrl());
		// Filling startdate is the only change, so the second post passing proves startdate was
		// the field refused.
		fields[13] = "2020-05-06";
		assertEquals(back, post("addpatientallergies.html", fields).getRedirectedUrl());
		assertEquals("patientallergies.jsp", jsp("patientallergies.html", "pid", patientid));
		PatientAllergy allergy = (PatientAllergy) first("patientAllergyList");
		// The list entry carries the severity name joined from the lookup row, not only its id.
		assertEquals(value("select allergyseverityname from tblallergyseverity where allergyseverityid=?", sev), allergy.getAllergyseverityname());
		String aid = String.valueOf(allergy.getAllergyid());
		// The detail page reuses the patientAllergyList attribute for the single allergy it shows.
		assertEquals("allergiesdetails.jsp", jsp("patientallergiesdetails.html", "aid", aid, "pid", patientid));
		assertEquals("Rash", ((PatientAllergy) first("patientAllergyList")).getComments());
		assertEquals("editpatientallergy.jsp", jsp("editpatientallergies.html", "aid", aid, "pid", patientid));
		fields[15] = "Hives";
		// join appends the aid pair to a new array; with index 15 now "Hives", only the comments
		// change.
		assertEquals(back, post("editpatientallergies.html", join(fields, "aid", aid)).getRedirectedUrl());
		assertEquals("Hives", value("select comments from tblpatientallergy where allergyid=?", aid));
		// Delete is a GET and redirects to the same list as add and edit.
		assertEquals(back, get("deletepatientallergies.html", "aid", aid, "pid", patientid).getRedirectedUrl());
		assertEquals(0, count("tblpatientallergy"));
	}

	@Test
	public void immunizations() throws Exception {
		String type = lookup("tblvaccinetype", "vaccinetypename");
		// The lot is tied to the vaccine type and the practice; its name is read back from the
		// list entry below.
		jdbc.update("insert into tblvaccinelot (lotname,vaccinetypeid,practiceid) values ('LOT-7',?,?)", type, practiceid);
		String lot = value("select max(vaccinelotid) from tblvaccinelot");
		String back = "patientimmunizations.html?pid=" + patientid;
		assertEquals("addpatientimmun.jsp", jsp("addpatientimmunizations.html", "pid", patientid));
		// No validator is exercised here, so the filled post is expected to redirect at once.
		assertEquals(back, post("addpatientimmunizations.html", "pid", patientid, "vaccinetypeid", type, "vaccinelotid", lot,
				"admindate", "2021-03-04", "comments", "left arm").getRedirectedUrl());
		assertEquals("patientimmunizations.jsp", jsp("patientimmunizations.html", "pid", patientid));
		PatientImmunization immunization = (PatientImmunization) first("patientImmunizationList");
		assertEquals("LOT-7", immunization.getVaccinelotname());
		// The provider name in the list comes from the user who is logged in through the
		// superclass.
		assertEquals("Ann Lee", immunization.getProvidername());
		String id = String.valueOf(immunization.getPatientimmunizationid());
		// Detail and edit take the record id as "immunId", unlike "aid" for allergies.
		assertEquals("patientimmundetails.jsp", jsp("patientimmunizationsdetails.html", "immunId", id, "pid", patientid));
		assertEquals("left arm", ((PatientImmunization) first("patientImmunizationList")).getComments());
		assertEquals("editpatientimmun.jsp", jsp("editpatientimmunizations.html", "immunId", id, "pid", patientid));
		// Both admindate and comments change; only comments is checked in the table.
		assertEquals(back, post("editpatientimmunizations.html", "immunId", id, "pid", patientid, "vaccinetypeid", type, "vaccinelotid", lot,
				"admindate", "2021-03-05", "comments", "right arm").getRedirectedUrl());
		assertEquals("right arm", value("select comments from tblpatientimmunization where patientimmunizationid=?", id));
		assertEquals(back, get("deletepatientimmunizations.html", "immunId", id, "pid", patientid).getRedirectedUrl());
		assertEquals(0, count("tblpatientimmunization"));
	}

	@Test
	public void insurance() throws Exception {
		String payer = lookup("tblpayer", "payername");
		// Links the payer to userid with status 1, giving the form a payer to choose.
		jdbc.update("insert into tbldoctorpayer (payerid,userid,status) values (?,?,1)", payer, userid);
		String back = "viewpatientinsurance.html?pid=" + patientid;
		assertEquals("addpatientinsurance.jsp", jsp("addpatientinsurance.html", "pid", patientid));
		// Index 5 is the planname value; the blank plan is the field the first post must be
		// refused for.
		String[] fields = { "pid", patientid, "payerid", payer, "planname", "", "priority", "Primary", "type", "Medical",
				"relationtoinsured", "Self", "startdate", "2020-01-01", "enddate", "2030-01-01", "insuredidno", "INS-1",
				"groupnumber", "G1", "copayamt", "20", "status", "1" };
		assertEquals("/WEB-INF/jsp/addpatientinsurance.jsp", post("addpatientinsurance.html", fields).getForwardedUrl());
		fields[5] = "Gold";
		assertEquals(back, post("addpatientinsurance.html", fields).getRedirectedUrl());
		assertEquals("viewpatientinsurance.jsp", jsp("viewpatientinsurance.html", "pid", patientid));
		PatientInsurance insurance = (PatientInsurance) first("patientInsuList");
		assertEquals(value("select payername from tblpayer where payerid=?", payer), insurance.getPayername());
		String id = String.valueOf(insurance.getPatientinsuid());
		assertEquals("editpatientinsurance.jsp", jsp("editpatientinsurance.html", "pInsuid", id, "pid", patientid));
		fields[5] = "Silver";
		// The edit sends the insurance id as "pInsuid", appended after the form fields.
		assertEquals(back, post("editpatientinsurance.html", join(fields, "pInsuid", id)).getRedirectedUrl());
		assertEquals("Silver", value("select planname from tblpatientinsurance where patientinsuid=?", id));
		// Unlike the other sections, deleting insurance forwards straight to the list view instead
		// of redirecting to it.
		assertEquals("viewpatientinsurance.jsp", jsp("deletepatientinsurance.html", "pInsuid", id, "pid", patientid));
		assertEquals(0, count("tblpatientinsurance"));
	}

	@Test
	public void medicalChart() throws Exception {
		String back = "patientmchart.html?pid=" + patientid;
		assertEquals("addpatientmchart.jsp", jsp("addpatientmedicalchart.html", "pid", patientid));
		// Index 9 is the apptime value, left blank for the refused post; index 11 is
		// bloodpressure, changed by the edit.
		String[] fields = { "pid", patientid, "providerid", userid, "chartdate", "2022-02-02", "appdate", "2022-02-02", "apptime", "",
				"bloodpressure", "120/80", "pulse", "70", "assessment", "Well" };
		assertEquals("/WEB-INF/jsp/addpatientmchart.jsp", post("addpatientmedicalchart.html", fields).getForwardedUrl());
		fields[9] = "10:00";
		assertEquals(back, post("addpatientmedicalchart.html", fields).getRedirectedUrl());
		assertEquals("patientmchart.jsp", jsp("patientmchart.html", "pid", patientid));
		// The entity class keeps the spelling PatientMadicalChart, as do its table and columns.
		String mcid = String.valueOf(((com.sybeza.patient.bean.PatientMadicalChart) first("patientMedicalChartList")).getChartid());
		assertEquals("patientmchartdetails.jsp", jsp("viewpatientmedicalchartdetails.html", "mcid", mcid, "pid", patientid));
		// The detail page fills "mChartList", not the "patientMedicalChartList" of the list page.
		assertEquals("Ann Lee", ((com.sybeza.patient.bean.PatientMadicalChart) first("mChartList")).getProvidername());
		assertEquals("editpatientmchart.jsp", jsp("editpatientmedicalchart.html", "mcid", mcid, "pid", patientid));
		fields[11] = "130/85";
		assertEquals(back, post("editpatientmedicalchart.html", join(fields, "mcid", mcid)).getRedirectedUrl());
		assertEquals("130/85", value("select bloodpressure from tblpatientmadicalchart where chartid=?", mcid));
		assertEquals(back, get("deletepatientmedicalchart.html", "mcid", mcid, "pid", patientid).getRedirectedUrl());
		assertEquals(0, count("tblpatientmadicalchart"));
	}

	@Test
	public void medicationListWithItsMedicines() throws Exception {
		String back = "patientrxlist.html?pid=" + patientid;
		assertEquals("addpatientrxlist.jsp", jsp("addpatientmedicationlist.html", "pid", patientid));
		// Index 7 is the value of "madicine1", blank for the refused post; the second medicine is
		// filled from the start.
		String[] fields = { "pid", patientid, "providerid", userid, "appdate", "2022-03-03", "madicine1", "", "description1", "twice a day",
				"madicine2", "Ibuprofen", "description2", "at night" };
		assertEquals("/WEB-INF/jsp/addpatientrxlist.jsp", post("addpatientmedicationlist.html", fields).getForwardedUrl());
		fields[7] = "Aspirin";
		assertEquals(back, post("addpatientmedicationlist.html", fields).getRedirectedUrl());
		assertEquals("patientrxlist.jsp", jsp("patientrxlist.html", "pid", patientid));
		Prescription prescription = (Prescription) first("prescriptionList");
		// Names are joined with ", " after each one, the last included: "Aspirin" and "Ibuprofen"
		// give "Aspirin, Ibuprofen, ".
		assertEquals("Aspirin, Ibuprofen, ", prescription.getMedicinename());
		String presid = String.valueOf(prescription.getPrescriptionid());
		assertEquals("patientrxdetails.jsp", jsp("medicationdetails.html", "presid", presid, "pid", patientid));
		// The detail entry holds each medicine row, here the two posted.
		assertEquals(2, ((Prescription) first("prescriptionList")).getMedicineList().size());
		assertEquals("editpatientrxlist.jsp", jsp("editpatientmedicationlist.html", "presid", presid, "pid", patientid));
		fields[7] = "Paracetamol";
		assertEquals(back, post("editpatientmedicationlist.html", join(fields, "presid", presid)).getRedirectedUrl());
		// The first medicine row is found by its unchanged description, so the check holds
		// whichever row order the table has.
		assertEquals("Paracetamol", value("select madicinename from tblmadicine where prescriptionid=? and description='twice a day'", presid));
		assertEquals(back, get("deletepatientmedicationlist.html", "presid", presid, "pid", patientid).getRedirectedUrl());
		assertEquals(0, count("tblprescription"));
		// Deleting the prescription also leaves no medicine rows under its id.
		assertEquals(0, jdbc.queryForInt("select count(*) from tblmadicine where prescriptionid=?", presid));
	}

	/** An edit that adds a medicine to one prescription leaves the medicines of the one edited before alone. */
	@Test
	public void medicationEditKeepsToItsOwnPrescription() throws Exception {
		// Two prescriptions, each seeded with one medicine: "Aspirin" for the first, "Zinc" for
		// the second.
		String[] presid = new String[2];
		for (int i = 0; i < 2; i++) {
			jdbc.update("insert into tblprescription (patientid,practiceid,providerid,appdate) values (?,?,?,'2022-03-03')", patientid, practiceid, userid);
			presid[i] = value("select max(prescriptionid) from tblprescription");
			jdbc.update("insert into tblmadicine (prescriptionid,madicinename) values (?,?)", presid[i], i == 0 ? "Aspirin" : "Zinc");
		}
		// The first prescription gets a second medicine, giving it a list that differs from the
		// edit posted below.
		jdbc.update("insert into tblmadicine (prescriptionid,madicinename) values (?,'Ibuprofen')", presid[0]);
		get("editpatientmedicationlist.html", "presid", presid[0], "pid", patientid);
		// The edit page was last opened on the first prescription, yet this post names the second;
		// the save must follow the posted presid.
		post("editpatientmedicationlist.html", "presid", presid[1], "pid", patientid, "providerid", userid, "appdate", "2022-03-03",
				"madicine1", "Zinc", "madicine2", "Iron");
		// MySQL group_concat joins with commas in madicineid order, so the first prescription must
		// still hold exactly its two seeded medicines.
		assertEquals("Aspirin,Ibuprofen", value("select group_concat(madicinename order by madicineid) from tblmadicine where prescriptionid=?", presid[0]));
		// The second prescription ends up with the two medicines posted, in posted order.
		assertEquals("Zinc,Iron", value("select group_concat(madicinename order by madicineid) from tblmadicine where prescriptionid=?", presid[1]));
	}

	/** A submit without a prescription id, after a prescription was opened, changes no prescription. */
	@Test
	public void medicationEditWithoutPrescriptionChangesNone() throws Exception {
		// A single prescription with appdate 2022-03-03 is opened for edit before the post.
		jdbc.update("insert into tblprescription (patientid,practiceid,providerid,appdate) values (?,?,?,'2022-03-03')", patientid, practiceid, userid);
		String presid = value("select max(prescriptionid) from tblprescription");
		get("editpatientmedicationlist.html", "presid", presid, "pid", patientid);
		// The post carries no presid, so it must not fall back to the prescription opened just
		// before.
		post("editpatientmedicationlist.html", "pid", patientid, "providerid", userid, "appdate", "2023-04-04", "madicine1", "Zinc");
		// An unchanged appdate shows the 2023-04-04 post reached no row.
		assertEquals("2022-03-03", value("select appdate from tblprescription where prescriptionid=?", presid));
	}

	@Test
	public void advanceDirectives() throws Exception {
		String back = "patientadvdirective.html?pid=" + patientid;
		assertEquals("addpatientadvdirective.jsp", jsp("addpatientadvdirective.html", "pid", patientid));
		// A directive of a single space is refused like an empty one and sends the post back to
		// the form.
		assertEquals("/WEB-INF/jsp/addpatientadvdirective.jsp", post("addpatientadvdirective.html", "pid", patientid,
				"servicedate", "2022-04-04", "directive", " ").getForwardedUrl());
		assertEquals(back, post("addpatientadvdirective.html", "pid", patientid, "servicedate", "2022-04-04", "directive", "No CPR").getRedirectedUrl());
		assertEquals("patientadvdirective.jsp", jsp("patientadvdirective.html", "pid", patientid));
		String advid = String.valueOf(((com.sybeza.patient.bean.PatientAdvanceDirective) first("advDirectiveList")).getAdvdirectiveid());
		assertEquals("advdirecdetails.jsp", jsp("advdirectivedetails.html", "advid", advid, "pid", patientid));
		assertEquals("editpatientadvdirective.jsp", jsp("editpatientadvdirective.html", "advid", advid, "pid", patientid));
		// The edit changes both servicedate and directive; the directive is checked in the table.
		assertEquals(back, post("editpatientadvdirective.html", "advid", advid, "pid", patientid, "servicedate", "2022-04-05",
				"directive", "Organ donor").getRedirectedUrl());
		assertEquals("Organ donor", value("select directive from tblpatientadvancedirective where advdirectiveid=?", advid));
		assertEquals(back, get("deletepatientadvdirective.html", "advid", advid, "pid", patientid).getRedirectedUrl());
		assertEquals(0, count("tblpatientadvancedirective"));
	}

	@Test
	public void pastMedicalHistoryIsSavedThenUpdatedForEachPatient() throws Exception {
		String back = "pastmedicalhistory.html?pid=" + patientid;
		// The same URL shows the form on GET and saves on POST.
		assertEquals("pastmedicalhistory.jsp", jsp("pastmedicalhistory.html", "pid", patientid));
		assertEquals(back, post("pastmedicalhistory.html", "pid", patientid, "majorevents", "Appendectomy", "socialhist", "Non-smoker").getRedirectedUrl());
		// A second post for the same patient overwrites the row instead of adding one, so the
		// count stays 1 and majorevents holds the later text.
		assertEquals(back, post("pastmedicalhistory.html", "pid", patientid, "majorevents", "Appendectomy 1999").getRedirectedUrl());
		assertEquals(1, count("tblpastmedicalhistory"));
		assertEquals("Appendectomy 1999", value("select majorevents from tblpastmedicalhistory where patientid=?", patientid));
		// A second patient gets a history of their own; the checks after it show the two rows do
		// not overwrite each other.
		String other = unique("pat");
		jdbc.update("insert into tblpatient (patientid,fname,lname,dob,status) values (?,'Al','Bo','1970-01-01',1)", other);
		post("pastmedicalhistory.html", "pid", other, "majorevents", "None");
		assertEquals("None", value("select majorevents from tblpastmedicalhistory where patientid=?", other));
		assertEquals("Appendectomy 1999", value("select majorevents from tblpastmedicalhistory where patientid=?", patientid));
	}

	@Test
	public void diagnosisHistoryShowsThePatient() throws Exception {
		assertEquals("patientdxhist.jsp", jsp("diagnosishistory.html", "pid", patientid));
		// The page puts the patient's display name in "pname".
		assertEquals("Bob Ray", request.getAttribute("pname"));
	}

	/** Kinds of chart record: table, id column, id parameter, edit page, delete page, a field the edit changes. */
	private static final String[][] RECORDS = {
		{ "tblpatientallergy", "allergyid", "aid", "editpatientallergies.html", "deletepatientallergies.html", "comments" },
		{ "tblpatientmadicalchart", "chartid", "mcid", "editpatientmedicalchart.html", "deletepatientmedicalchart.html", "plan" },
		{ "tblprescription", "prescriptionid", "presid", "editpatientmedicationlist.html", "deletepatientmedicationlist.html", "appdate" },
		{ "tblpatientimmunization", "patientimmunizationid", "immunId", "editpatientimmunizations.html", "deletepatientimmunizations.html", "comments" },
		{ "tblpatientadvancedirective", "advdirectiveid", "advid", "editpatientadvdirective.html", "deletepatientadvdirective.html", "directive" },
		{ "tblpatientinsurance", "patientinsuid", "pInsuid", "editpatientinsurance.html", "deletepatientinsurance.html", "planname" },
	};

	/** The fields that the edit forms' validators ask for. */
	private static final String[] FILLED = { "providerid", "1", "startdate", "2020-01-01", "allergytypeid", "1", "allergysubtypeid", "1",
			"allergylocationid", "1", "allergyreactionid", "1", "allergyseverityid", "1", "chartdate", "2022-02-02", "appdate", "2022-02-02",
			"apptime", "10:00", "servicedate", "2022-04-04", "directive", "None", "planname", "Gold", "insuredidno", "I1", "payerid", "1",
			"copayamt", "1", "type", "Medical", "madicine1", "Zinc" };

	/** Opens, saves and deletes each record as patient pid's, and checks that each stays owner's, unchanged. */
	private void leftAlone(String[][] records, String[] ids, String pid, String owner) throws Exception {
		// RECORDS columns: 0 table, 1 id column, 2 id parameter, 3 edit page, 4 delete page, 5
		// field the edit changes.
		for (int i = 0; i < records.length; i++) {
			String[] r = records[i];
			get(r[3], r[2], ids[i], "pid", pid);
			// A null edited field in the command object means the seeded "Old" value was not
			// loaded into the form; the page name is the failure message.
			assertNull(r[3], new BeanWrapperImpl(request.getAttribute("command")).getPropertyValue(r[5]));
			// The post sets the edited field to "New" under the given record id and pid.
			List<String> fields = new java.util.ArrayList<String>(Arrays.asList(r[2], ids[i], "pid", pid, r[5], "New"));
			// Adds each FILLED pair except the edited field, so the validator passes and the post
			// reaches the save; for allergies, whose comments field is not in FILLED, all 18 pairs
			// go in, while for advance directives the "directive" pair is skipped so "New" is sent
			// once.
			for (int f = 0; f < FILLED.length; f += 2)
				if (!FILLED[f].equals(r[5]))
					fields.addAll(Arrays.asList(FILLED[f], FILLED[f + 1]));
			// No forwarded URL means the post was not sent back to a form page, so the save step
			// was reached.
			assertNull(r[3], post(r[3], fields.toArray(new String[0])).getForwardedUrl());
			get(r[4], r[2], ids[i], "pid", pid);
			// After the edit and the delete request, the row must still exist with owner as
			// patient and "Old" in the edited field.
			assertEquals(r[4], owner + " Old", value("select concat(patientid,' '," + r[5] + ") from " + r[0] + " where " + r[1] + "=?", ids[i]));
		}
	}

	/** A record is opened, saved and deleted only as its own patient's, by a user of the practice that keeps it. */
	@Test
	public void recordsOfAnotherPatientOrPracticeAreLeftAlone() throws Exception {
		// owner is the superclass's patient, who owns every seeded record; other is a fresh
		// patient to address them under.
		String owner = patientid, other = unique("pat");
		jdbc.update("insert into tblpatient (patientid,fname,lname,dob,status) values (?,'Al','Bo','1970-01-01',1)", other);
		String[] ids = new String[RECORDS.length];
		for (int i = 0; i < RECORDS.length; i++) {
			// Insurance rows carry no practiceid; every other table gets the practice id as a
			// literal.
			boolean kept = !RECORDS[i][0].equals("tblpatientinsurance");	// insurance is the patient's alone
			// For allergies this builds "insert into tblpatientallergy
			// (patientid,comments,practiceid) values (?,'Old',<practice id>)".
			jdbc.update("insert into " + RECORDS[i][0] + " (patientid," + RECORDS[i][5] + (kept ? ",practiceid" : "") + ") values (?,'Old'"
					+ (kept ? "," + practiceid : "") + ")", owner);
			ids[i] = value("select max(" + RECORDS[i][1] + ") from " + RECORDS[i][0]);
		}
		// First pass: the current login addresses every record under the other patient's pid.
		leftAlone(RECORDS, ids, other, owner);
		// A fresh session logged in through loginAsPracticeOwner then addresses each record under
		// its own patient, and each must still stay unchanged.
		session = new MockHttpSession(servletContext);
		loginAsPracticeOwner();
		// copyOf drops the last row, so insurance must stay last in RECORDS.
		leftAlone(Arrays.copyOf(RECORDS, RECORDS.length - 1), ids, owner, owner);	// insurance, the last, is the patient's alone
	}

	private static String[] join(String[] fields, String... more) {
		// copyOf makes a new, longer array, so the caller's fields stay as they are for later
		// steps; 16 fields plus "aid" and its id give 18 entries.
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}
}
