/*
 * Tests a practice owner's user screens: adding a user, which also mails the login, listing the
 * practice's users, and deleting one. A local GreenMail SMTP server on port 2525 catches the mail;
 * it starts before and stops after each test, so each test sees only its own messages. The last
 * test logs in a second practice owner and checks that it can neither edit nor delete the first
 * practice's user.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybeza.common.Encode;
import com.sybeza.doctor.bean.Doctor;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** The users of a practice: adduser (and its mail), viewalluser, deleteuses. */
public class PracticeUsersTest extends DoctorTestSupport {

	private GreenMail mail = new GreenMail(new ServerSetup(2525, null, "smtp"));

	@Before
	public void startMail() {
		mail.start();
	}

	@After
	public void stopMail() {
		mail.stop();
	}

	@Test
	public void addUserSavesAndMailsTheLogin() throws Exception {
		String email = unique("new") + "@example.com";
		assertEquals("viewalluser.html", post("adduser.html", "fname", "Carl", "lname", "Moe", "email", email,
				"specialityid", "0", "editlavelid", "2").getRedirectedUrl());
		String newUser = value("select userid from tbluser where email=?", email);
		// The new user is tied to the owner's practice.
		assertEquals(String.valueOf(practiceid), value("select practiceid from tbldocinfo where userid=?", newUser));
		MimeMessage[] sent = mail.getReceivedMessages();
		assertEquals(1, sent.length);
		String body = (String) sent[0].getContent();
		assertTrue(body.contains(newUser) && body.contains(practicename));
		// (?s) lets .* span lines, so the capture is the first run of non-space characters after
		// "Password is: " anywhere in the body.
		String password = body.replaceAll("(?s).*Password is: (\\S+).*", "$1");
		// The stored password is the encoded form of the one mailed.
		assertEquals(Encode.encodeString(password), value("select password from tbluser where userid=?", newUser));
	}

	@Test
	public void viewAllUserListsThePracticeWithEditLevel() throws Exception {
		assertEquals("/WEB-INF/jsp/viewalluser.jsp", get("viewalluser.html").getForwardedUrl());
		Doctor doctor = (Doctor) ((List) request.getAttribute("doctorList")).get(0);
		assertEquals(userid, doctor.getUserid());
		// Edit level 1, set for the owner in setup, is listed under this name.
		assertEquals("Full Access", doctor.getEditlevelname());
	}

	@Test
	public void deleteUserRemovesUserAndInfo() throws Exception {
		String other = unique("usr");
		jdbc.update("insert into tbluser (userid,fname,lname,roleid) values (?,'Dan','Fox','2')", other);
		jdbc.update("insert into tbldocinfo (userid,practiceid) values (?,?)", other, practiceid);
		assertEquals("viewalluser.html", get("deleteuses.html", "docid", other).getRedirectedUrl());
		// The owner's rows keep both tables non-empty, so this cross join counts zero only when
		// neither table has a row for the deleted id.
		assertEquals(0, jdbc.queryForInt("select count(*) from tbluser u, tbldocinfo d where u.userid=? or d.userid=?", other, other));
	}

	/** The owner of another practice gets his own profile to edit, not this practice's user, and deletes nobody. */
	@Test
	public void anotherPracticeCanNeitherEditNorDeleteTheUser() throws Exception {
		String user = userid;
		loginAsPracticeOwner();
		get("editdoctorprofile.html", "docid", user);
		// The page shows the logged-in second owner's profile instead of the requested one.
		assertEquals(userid, request.getAttribute("userid"));
		assertEquals("doctorprofile.html", post("editdoctorprofile.html", "docid", user, "fname", "Eve").getRedirectedUrl());
		assertEquals("Ann", value("select fname from tbluser where userid=?", user));
		assertEquals("viewalluser.html", get("deleteuses.html", "docid", user).getRedirectedUrl());
		assertEquals(1, jdbc.queryForInt("select count(*) from tbluser u, tbldocinfo d where u.userid=? and d.userid=u.userid", user));
	}
}
