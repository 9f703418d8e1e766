/*
 * Runs the doctor signup through its four pages while a GreenMail SMTP server listens on the host
 * and port named in mail.properties. This lets the test check both the stored user row and the
 * mail with the login details.
 */
package com.sybeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sybeza.common.Encode;

import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class SignupTest extends WebTestSupport {

	/** signup, confirmsignup, doctorpayment, then the registration stores the doctor and mails the login. */
	@Test
	public void doctorSignsUpAndIsMailedTheLogin() throws Exception {
		Properties mail = new Properties();
		mail.load(getClass().getResourceAsStream("/mail.properties"));
		// The app sends to the same host and port, so this server catches its mail without any
		// change to the app's settings.
		GreenMail smtp = new GreenMail(new ServerSetup(Integer.parseInt(mail.getProperty("mail.smtp.port")),
				mail.getProperty("mail.smtp.host"), ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			assertEquals("/WEB-INF/jsp/signup.jsp", get("signup.html").getForwardedUrl());
			assertEquals("confirmsignup.html", post("signup.html", "fname", "Jane", "lname", unique("Doe"),
					"phone", "5550100", "email", "jane@example.org").getRedirectedUrl());
			assertEquals("/WEB-INF/jsp/confirmsignup.jsp", get("confirmsignup.html").getForwardedUrl());
			// The confirm page exposes the generated user id as "uid", and later steps check the
			// database and the mail against it.
			String userid = (String) request.getAttribute("uid");
			assertEquals("doctorpayment.html", post("confirmsignup.html", "password", "secret1", "confpassword", "secret1").getRedirectedUrl());
			assertEquals("/WEB-INF/jsp/doctorpayment.jsp", get("doctorpayment.html").getForwardedUrl());
			assertEquals("/WEB-INF/jsp/signupsuccess.jsp", get("doctorregistrationsuccessfull.html").getForwardedUrl());

			// The password is stored encoded, yet the mail below must carry it in plain form.
			assertEquals(Encode.encodeString("secret1"), jdbc.queryForObject("select password from tbluser where userid=?", String.class, userid));
			// Waits up to 5000 ms for one message.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage message = smtp.getReceivedMessages()[0];
			assertEquals("jane@example.org", message.getAllRecipients()[0].toString());
			String body = GreenMailUtil.getBody(message);
			assertTrue(body, body.contains("User Id is: " + userid) && body.contains("Password is: secret1"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			smtp.stop();
		}
	}
}
