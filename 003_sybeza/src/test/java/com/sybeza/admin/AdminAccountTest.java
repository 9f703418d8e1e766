/*
 * Drives the admin's own screens through the dispatcher, one session per test. logIn posts the
 * credentials and requires the redirect to adminhome.html, and later requests in that session rely
 * on that login. Tests that need their own rows insert them with jdbc under a name from unique, so
 * reruns against the same database do not collide, and then read the stored columns back to check
 * what the controllers wrote.
 */
package com.sybeza.admin;

import static org.junit.Assert.assertEquals;

import com.sybeza.WebTestSupport;
import com.sybeza.admin.bean.Subscription;
import com.sybeza.admin.command.SubscriptionCommand;
import com.sybeza.common.Encode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The admin's own screens: menus, change password, email settings, subscriptions. */
public class AdminAccountTest extends WebTestSupport {

	private void logIn(String userid, String password) throws Exception {
		// A failed login fails the test here, so later assertions never run on an anonymous
		// session.
		assertEquals("adminhome.html", post("adminlogin.html", "userid", userid, "password", password).getRedirectedUrl());
	}

	@Test
	public void menusOpenAfterLoginOnly() throws Exception {
		// Before login the same page forwards to index.jsp, so the admin pages depend on the
		// session and not just on the URL.
		assertEquals("/WEB-INF/jsp/index.jsp", get("viewpayer.html").getForwardedUrl());
		logIn("admin", "admin123");
		for (String page : new String[] {"adminhome", "adminheader", "adminfooter", "adminleftmenu"})
			assertEquals("/WEB-INF/jsp/" + page + ".jsp", get(page + ".html").getForwardedUrl());
	}

	@Test
	public void passwordChangesOnlyWithTheOldOne() throws Exception {
		// A fresh admin is used so the password change leaves alone the shared admin account that
		// other tests log in with.
		String userid = unique("adm");
		// The column holds Encode.encodeString output, so "old1" is encoded before insert for the
		// login comparison to match.
		jdbc.update("insert into tbladminuser (userid,password) values (?,?)", userid, Encode.encodeString("old1"));
		logIn(userid, "old1");
		assertEquals("/WEB-INF/jsp/changepassword.jsp", get("changeadminpassword.html").getForwardedUrl());
		// formPaths also asserts each path is a readable property of the command, so a JSP field
		// the command lacks fails here.
		assertEquals(Arrays.asList("password", "newpassword"), formPaths("changepassword"));
		// A wrong old password only redirects back with mode=error; the following post with the
		// right one is what changes it.
		assertEquals("changeadminpassword.html?mode=error", post("changeadminpassword.html", "password", "wrong", "newpassword", "new1").getRedirectedUrl());
		assertEquals("adminhome.html", post("changeadminpassword.html", "password", "old1", "newpassword", "new1").getRedirectedUrl());
		assertEquals(Encode.encodeString("new1"), jdbc.queryForObject("select password from tbladminuser where userid=?", String.class, userid));
		// Logging in with "new1" shows login compares against the newly stored value.
		logIn(userid, "new1");
	}

	@Test
	public void emailSettingsOpenAndReturn() throws Exception {
		logIn("admin", "admin123");
		assertEquals("/WEB-INF/jsp/emailsettings.jsp", get("emailsettings.html").getForwardedUrl());
		// The settings page puts the logged-in userid into the model.
		assertEquals("admin", request.getAttribute("userid"));
		assertEquals("emailsettings.html", post("emailsettings.html", "emailtypename", "welcome", "emailtext", "Hi").getRedirectedUrl());
	}

	@Test
	public void subscriptionIsListedAndEdited() throws Exception {
		String description = unique("plan");
		jdbc.update("insert into tblsubscription (subscriptionvalue,subscriptiondescription) values ('10',?)", description);
		// The insert returns no id, so the row is found again by its unique description.
		String sid = jdbc.queryForObject("select subscriptionid from tblsubscription where subscriptiondescription=?", String.class, description);
		logIn("admin", "admin123");
		get("viewsubscription.html");
		// Stays null when the row is missing from the list, so the assertion then reports null.
		String listed = null;
		for (Object s : (List) request.getAttribute("subscriptionList"))
			if (description.equals(((Subscription) s).getSubscriptiondescription()))
				listed = ((Subscription) s).getSubscriptionvalue();
		assertEquals("10", listed);
		assertEquals("/WEB-INF/jsp/editsubscription.jsp", get("editsubscription.html", "sid", sid).getForwardedUrl());
		// The edit form is filled from the row chosen by sid.
		assertEquals(description, ((SubscriptionCommand) request.getAttribute("command")).getSubscriptiondescription());
		assertEquals("viewsubscription.html", post("editsubscription.html", "sid", sid, "subscriptionvalue", "25",
				"subscriptiondescription", description).getRedirectedUrl());
		assertEquals("25", jdbc.queryForObject("select subscriptionvalue from tblsubscription where subscriptionid=?", String.class, sid));
	}
}
