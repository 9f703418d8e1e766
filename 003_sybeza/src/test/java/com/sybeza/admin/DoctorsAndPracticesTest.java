/*
 * Tests the admin's doctor and practice screens after the @Before login. doctorWithPractice seeds
 * a doctor by SQL across tbluser, tbldocinfo and tblpractice, each practice owned by its doctor,
 * and returns the new practice id. The add test checks the rows the controller creates and the
 * mail it sends through a GreenMail SMTP server; the others list, edit and delete seeded rows, and
 * check that an edit touches only the doctor or practice named in the posted id, and that blank
 * form fields add no rows.
 */
package com.sybeza.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sybeza.WebTestSupport;
import com.sybeza.common.Encode;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.command.PracticeCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The admin's doctors (add with its mail, list, edit, delete) and practices (list, edit, delete). */
public class DoctorsAndPracticesTest extends WebTestSupport {

	@Before
	public void adminLogsIn() throws Exception {
		post("adminlogin.html", "userid", "admin", "password", "admin123");
	}

	/** A doctor of a new practice, made as signup makes them; returns the practice id. */
	private int doctorWithPractice(String userid) {
		// The next id is one past the largest, or 1 on an empty table; a largest id of 41 gives
		// 42.
		int practiceid = jdbc.queryForObject("select coalesce(max(practiceid),0)+1 from tblpractice", Integer.class);
		jdbc.update("insert into tbluser (userid,password,fname,lname,roleid) values (?,?,'Ann','Lee','1')", userid, Encode.encodeString("pw"));
		// editlavelid starts at 1; the edit tests post 2 and check which doctor got it.
		jdbc.update("insert into tbldocinfo (userid,practiceid,specialityid,editlavelid) values (?,?,0,1)", userid, practiceid);
		// practicename is userid plus "practice", so the list test can find this practice by the
		// doctor's id.
		jdbc.update("insert into tblpractice (practiceid,practicename,practicetitle,timezone,userid) values (?,?,'Clinic',1,?)",
				practiceid, userid + "practice", userid);
		return practiceid;
	}

	@Test
	public void addedDoctorGetsPracticeAndMail() throws Exception {
		// Same port as AdminPatientsTest; each test stops its server in finally.
		GreenMail smtp = new GreenMail(new ServerSetup(2525, null, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String lname = unique("Doe");
			assertEquals("viewdoctor.html", post("adddoctor.html", "fname", "Jane", "lname", lname, "email", "jane@example.org",
					"phone", "5550100", "specialityid", "0").getRedirectedUrl());
			// The join needs the added doctor to own the practice linked through tbldocinfo; lname
			// is unique, so queryForMap finds one row.
			Map doctor = jdbc.queryForMap("select u.userid, u.password, u.roleid, p.practicename from tbluser u, tbldocinfo d, tblpractice p"
					+ " where u.lname=? and d.userid=u.userid and p.practiceid=d.practiceid and p.userid=u.userid", lname);
			// roleid is read as a string, "2" for an added doctor, while doctorWithPractice
			// inserts '1'.
			assertEquals("2", doctor.get("roleid"));
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
			// The mailed password is compared with the decoded stored value, so any generated
			// password passes.
			assertTrue(body, body.contains("Practice Id is: " + doctor.get("practicename") + " User Id is: " + doctor.get("userid")
					+ " And Password is: " + Encode.decodeString((String) doctor.get("password"))));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void doctorIsListedEditedAndDeleted() throws Exception {
		String userid = unique("doc");
		int practiceid = doctorWithPractice(userid);
		get("viewdoctor.html");
		String practiceShown = null;
		for (Object d : (List) request.getAttribute("doctorList"))
			if (userid.equals(((Doctor) d).getUserid()))
				practiceShown = ((Doctor) d).getPracticename();
		// doctorList carries the practice name joined through tbldocinfo, not just the practice
		// id.
		assertEquals(userid + "practice", practiceShown);

		assertEquals("/WEB-INF/jsp/editdoctor.jsp", get("editdoctor.html", "docid", userid).getForwardedUrl());
		assertEquals("Ann", ((DoctorCommand) request.getAttribute("command")).getFname());
		// The posted educationname1 is expected to land as educationname in tbldoctoreducation.
		assertEquals("viewdoctor.html", post("editdoctor.html", "docid", userid, "fname", "Anna", "lname", "Lee", "specialityid", "0",
				"editlavelid", "2", "educationname1", "MD").getRedirectedUrl());
		assertEquals("Anna", jdbc.queryForObject("select fname from tbluser where userid=?", String.class, userid));
		assertEquals(2, jdbc.queryForObject("select editlavelid from tbldocinfo where userid=?", Integer.class, userid).intValue());
		assertEquals("MD", jdbc.queryForObject("select educationname from tbldoctoreducation where doctorid=?", String.class, userid));

		assertEquals("viewdoctor.html", get("deletedoctor.html", "docid", userid).getRedirectedUrl());
		// The sum of the three counts is zero only if the doctor's rows are gone from all three
		// tables.
		assertEquals(0, jdbc.queryForObject("select (select count(*) from tbluser where userid=?) + (select count(*) from tbldocinfo where userid=?)"
				+ " + (select count(*) from tbldoctoreducation where doctorid=?)", Integer.class, userid, userid, userid).intValue());
		// Deleting the doctor leaves the practice row in place.
		assertEquals(1, jdbc.queryForObject("select count(*) from tblpractice where practiceid=?", Integer.class, practiceid).intValue());
	}

	@Test
	public void editingADoctorLeavesOtherDoctorsAndBlankFieldsAlone() throws Exception {
		String first = unique("doc");
		doctorWithPractice(first);
		String second = unique("doc");
		// The second doctor has a tbluser row only, with no tbldocinfo row.
		jdbc.update("insert into tbluser (userid,password,fname,lname,roleid) values (?,?,'Bo','Kim','1')", second, Encode.encodeString("pw"));
		get("editdoctor.html", "docid", first);
		// The form is opened for the first doctor but the post names the second, so the first's
		// editlavelid must stay 1.
		assertEquals("viewdoctor.html", post("editdoctor.html", "docid", second, "fname", "Bo", "lname", "Kim", "specialityid", "0",
				"editlavelid", "2", "educationname1", "", "awarname1", "", "associationname1", "").getRedirectedUrl());
		assertEquals(1, jdbc.queryForObject("select editlavelid from tbldocinfo where userid=?", Integer.class, first).intValue());
		// Blank education, award and association names must add no rows.
		assertEquals(0, jdbc.queryForObject("select (select count(*) from tbldoctoreducation where doctorid=?) + (select count(*) from tbldoctoraward where doctorid=?)"
				+ " + (select count(*) from tbldoctorassociation where doctorid=?)", Integer.class, second, second, second).intValue());
		get("editdoctor.html");
		// Opening editdoctor without docid gives an empty command, so nothing of the earlier form
		// carries over.
		assertNull(((DoctorCommand) request.getAttribute("command")).getFname());
	}

	@Test
	public void submittingADeletedPracticeLeavesThePracticeEditedBeforeAlone() throws Exception {
		int first = doctorWithPractice(unique("doc"));
		// The first practice's form is opened, then the second practice is deleted before its edit
		// is posted.
		String deleted = String.valueOf(doctorWithPractice(unique("doc")));
		get("editpractice.html", "pid", String.valueOf(first));
		get("deletepractice.html", "pid", deleted);
		// Posting the deleted practice's id still redirects, and the first practice must keep its
		// title "Clinic".
		assertEquals("viewpractice.html", post("editpractice.html", "pid", deleted, "practicetitle", "Care", "phone", "5551234567",
				"timezone", "2").getRedirectedUrl());
		assertEquals("Clinic", jdbc.queryForObject("select practicetitle from tblpractice where practiceid=?", String.class, first));
	}

	@Test
	public void practiceIsListedEditedAndDeleted() throws Exception {
		String userid = unique("doc");
		int practiceid = doctorWithPractice(userid);
		get("viewpractice.html");
		String ownerShown = null;
		for (Object p : (List) request.getAttribute("practiceList"))
			if (((Practice) p).getPracticeid() == practiceid)
				ownerShown = ((Practice) p).getName();
		assertEquals("Ann Lee", ownerShown);

		String pid = String.valueOf(practiceid);
		assertEquals("/WEB-INF/jsp/editpractice.jsp", get("editpractice.html", "pid", pid).getForwardedUrl());
		assertEquals("Clinic", ((PracticeCommand) request.getAttribute("command")).getPracticetitle());
		// An empty practicetitle is refused and the form shown again instead of a redirect.
		assertEquals("/WEB-INF/jsp/editpractice.jsp", post("editpractice.html", "pid", pid, "practicetitle", "", "phone", "5551234567",
				"timezone", "1").getForwardedUrl());
		assertEquals("viewpractice.html", post("editpractice.html", "pid", pid, "practicetitle", "Care", "phone", "5551234567",
				"timezone", "2").getRedirectedUrl());
		assertEquals("Care", jdbc.queryForObject("select practicetitle from tblpractice where practiceid=?", String.class, practiceid));

		assertEquals("viewpractice.html", get("deletepractice.html", "pid", pid).getRedirectedUrl());
		assertEquals(0, jdbc.queryForObject("select count(*) from tblpractice where practiceid=?", Integer.class, practiceid).intValue());
	}
}
