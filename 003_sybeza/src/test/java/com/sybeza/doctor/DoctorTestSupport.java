/*
 * Gives each doctor screen test a fresh practice: before each test it writes an owner, a practice
 * and a patient straight into the database, then logs that owner in through login.html so later
 * get and post calls run in a logged-in session. Subclasses read the ids from the protected
 * fields, reach the same session through dwr and read single results with value. Calling
 * loginAsPracticeOwner again inside a test replaces all four fields with a second, separate
 * practice.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;

import com.sybeza.WebTestSupport;
import com.sybeza.common.Encode;

import org.directwebremoting.servlet.DwrServlet;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * Base of the doctor screen tests: a new practice with its owner, logged in through login.html, and a
 * patient of that practice's town.
 */
public abstract class DoctorTestSupport extends WebTestSupport {

	protected String userid;
	protected String practicename;
	protected int practiceid;
	protected String patientid;

	@Before
	public void loginAsPracticeOwner() throws Exception {
		userid = unique("doc");
		practicename = unique("prac");
		// The new id is one above the highest in use, and coalesce makes it 1 on an empty table;
		// with a highest id of 7 the practice gets 8.
		practiceid = jdbc.queryForInt("select coalesce(max(practiceid),0)+1 from tblpractice");
		// The password is stored in encoded form, yet the login below posts the plain word and
		// must still land on the profile page.
		jdbc.update("insert into tbluser (userid,password,fname,lname,email,roleid) values (?,?,'Ann','Lee',?,'1')",
				userid, Encode.encodeString("secret"), userid + "@example.com");
		jdbc.update("insert into tblpractice (practiceid,practicename,practicetitle,phone,timezone,userid) values (?,?,'Lee Practice','5551234567',1,?)",
				practiceid, practicename, userid);
		jdbc.update("insert into tbldocinfo (userid,practiceid,specialityid,editlavelid) values (?,?,0,1)", userid, practiceid);
		patientid = unique("pat");
		jdbc.update("insert into tblpatient (patientid,fname,lname,dob,phone,sex,status) values (?,'Bob','Ray','1980-02-03','5550000000','Male',1)", patientid);
		assertEquals("doctorprofile.html", post("login.html", "userid", userid, "password", "secret", "practicename", practicename).getRedirectedUrl());
	}

	/**
	 * Created once and kept for every later call in the same JVM, so it stays bound to the servlet
	 * context it was first initialised with.
	 */
	private static DwrServlet dwr;

	/** What a page's JavaScript in this test's session gets from /dwr/: script.method(params), each param typed as DWR sends it ("string:x"). */
	protected String dwr(String script, String method, String... params) throws Exception {
		if (dwr == null) {
			dwr = new DwrServlet();
			dwr.init(new MockServletConfig(servletContext, "dwr-invoker"));
		}
		String path = "/call/plaincall/" + script + "." + method + ".dwr";
		MockHttpServletRequest call = new MockHttpServletRequest(servletContext, "POST", "/dwr" + path);
		call.setServletPath("/dwr");
		call.setPathInfo(path);
		call.setContentType("text/plain");
		call.setSession(session);
		// The body follows DWR's plain-call format for a single call; with params string:a and
		// number:0 it gets the lines c0-param0=string:a and c0-param1=number:0.
		StringBuilder body = new StringBuilder("callCount=1\nc0-scriptName=" + script + "\nc0-methodName=" + method + "\nc0-id=0\n");
		for (int i = 0; i < params.length; i++)
			body.append("c0-param").append(i).append('=').append(params[i]).append('\n');
		call.setContent(body.append("batchId=0\ninstanceId=0\npage=%2F\nscriptSessionId=\n").toString().getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		dwr.service(call, response);
		return response.getContentAsString();
	}

	/** The one value the query finds. */
	protected String value(String sql, Object... args) {
		return jdbc.queryForObject(sql, args, String.class);
	}
}
