/*
 * Covers login and the screens reached from the doctor profile: login checks, editing the profile
 * with its education rows, changing the password and editing the practice. Each test uses the
 * practice and owner from setup; one test adds a second user of the practice to check that editing
 * that user leaves the owner's education alone.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sybeza.common.Encode;
import com.sybeza.doctor.bean.Practice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** doctorprofile's companions: editdoctorprofile, changepassword, doctorpractice, editdoctorpractice. */
public class ProfileAndPracticeTest extends DoctorTestSupport {

	@Test
	public void loginNeedsTheUsersOwnPracticeAndPassword() throws Exception {
		// Login fails with the right password under another practice name, and with the password
		// in different letter case.
		assertEquals("login.html?mode=error", post("login.html", "userid", userid, "password", "secret", "practicename", "other").getRedirectedUrl());
		assertEquals("login.html?mode=error", post("login.html", "userid", userid, "password", "Secret", "practicename", practicename).getRedirectedUrl());
	}

	@Test
	public void editProfileSavesUserAndEducation() throws Exception {
		assertEquals("/WEB-INF/jsp/editdoctorprofile.jsp", get("editdoctorprofile.html").getForwardedUrl());
		// educationname1 is the first education field; it becomes a row keyed by the owner's id.
		assertEquals("doctorprofile.html", post("editdoctorprofile.html", "fname", "Anna", "lname", "Lee", "city", "Oslo",
				"educationname1", "MD").getRedirectedUrl());
		assertEquals("Anna Oslo", value("select concat(fname,' ',city) from tbluser where userid=?", userid));
		assertEquals("MD", value("select educationname from tbldoctoreducation where doctorid=?", userid));
	}

	/** Editing a practice user after one's own profile leaves one's own education rows alone. */
	@Test
	public void editingAnotherUserKeepsOwnEducation() throws Exception {
		String other = unique("usr");
		jdbc.update("insert into tbluser (userid,fname,lname,roleid) values (?,'Cy','Ng','2')", other);
		jdbc.update("insert into tbldocinfo (userid,practiceid,specialityid,editlavelid) values (?,?,0,1)", other, practiceid);
		// The owner's existing education row, which the post for the other user must not change.
		jdbc.update("insert into tbldoctoreducation (doctorid,educationname) values (?,'MD')", userid);
		get("editdoctorprofile.html");
		assertEquals("viewalluser.html", post("editdoctorprofile.html", "docid", other, "fname", "Cy", "educationname1", "BSc").getRedirectedUrl());
		// group_concat would read MD,BSc if the other user's education had been added to the
		// owner.
		assertEquals("MD", value("select group_concat(educationname) from tbldoctoreducation where doctorid=?", userid));
	}

	/** The fields changepassword.jsp's form shows the doctor are all its validator needs. */
	@Test
	public void changePasswordFormHasEveryFieldItNeeds() throws Exception {
		get("changepassword.html");
		List<String> fields = new ArrayList<String>();
		// Each form field gets a value: the current-password field gets the setup password and
		// every other field the same new one, so the new and confirmation fields match whatever
		// their names.
		for (String path : formPaths("changepassword"))
			Collections.addAll(fields, path, path.equals("password") ? "secret" : "n3w");
		assertEquals("doctorprofile.html", post("changepassword.html", fields.toArray(new String[0])).getRedirectedUrl());
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		// A wrong current password redirects back in error mode and changes nothing.
		assertEquals("changepassword.html?mode=error", post("changepassword.html", "password", "wrong", "newpassword", "n3w",
				"confpassword", "n3w").getRedirectedUrl());
		assertEquals("doctorprofile.html", post("changepassword.html", "password", "secret", "newpassword", "n3w",
				"confpassword", "n3w").getRedirectedUrl());
		assertEquals(Encode.encodeString("n3w"), value("select password from tbluser where userid=?", userid));
	}

	@Test
	public void practiceShowsItsTimeZone() throws Exception {
		assertEquals("/WEB-INF/jsp/doctorpractice.jsp", get("doctorpractice.html").getForwardedUrl());
		Practice practice = (Practice) ((List) request.getAttribute("practiceList")).get(0);
		// Time zone 1, set on the practice in setup, is shown by this name.
		assertEquals("(GMT-10:00) Hawaii", practice.getTimezonename());
	}

	@Test
	public void editPracticeSavesAndRefusesEmptyPhone() throws Exception {
		MockHttpServletResponse refused = post("editdoctorpractice.html", "practicetitle", "New Title", "phone", "", "timezone", "3");
		assertEquals("/WEB-INF/jsp/editdoctorpractice.jsp", refused.getForwardedUrl());
		// A refused edit forwards to the form and has no redirect.
		assertNull(refused.getRedirectedUrl());
		assertEquals("doctorpractice.html", post("editdoctorpractice.html", "practicetitle", "New Title", "phone", "5557654321",
				"timezone", "3").getRedirectedUrl());
		// All three posted fields are saved together.
		assertEquals("New Title 5557654321 3", value("select concat(practicetitle,' ',phone,' ',timezone) from tblpractice where practiceid=?", practiceid));
	}
}
