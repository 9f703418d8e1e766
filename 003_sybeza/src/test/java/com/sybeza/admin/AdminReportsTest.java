/*
 * Checks the admin's appointment report searches. A post without searchstatus only shows the form
 * again, while a search with one redirects to a PDF that assertPdfWritten finds under the webapp's
 * real path and checks by its first bytes. The last test drops the login from @Before by giving
 * itself a new session.
 */
package com.sybeza.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybeza.WebTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The admin's appointment reports: a search writes report/doctorappreport_<UUID>.pdf, one file per session, and sends the browser to it. */
public class AdminReportsTest extends WebTestSupport {

	@Before
	public void adminLogsIn() throws Exception {
		post("adminlogin.html", "userid", "admin", "password", "admin123");
	}

	/** The search sent the browser to a report file of this session's own, and wrote it. */
	private void assertPdfWritten(String redirectedUrl) throws Exception {
		// Thirty-six characters of hex digits and hyphens match the printed form of a UUID.
		assertTrue(redirectedUrl, redirectedUrl.matches("report/doctorappreport_[-0-9a-f]{36}\\.pdf"));
		// servletContext is rooted at src/main/webapp, so the redirect path resolves to a file
		// under it.
		File pdf = new File(servletContext.getRealPath("/" + redirectedUrl));
		assertTrue(pdf.isFile());
		// ISO-8859-1 maps each byte to one character, so the first four characters are the file's
		// first four bytes.
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));
	}

	@Test
	public void doctorReportNeedsASearchAndWritesThePdf() throws Exception {
		// Without searchstatus the post shows the form and writes nothing.
		assertEquals("/WEB-INF/jsp/doctorappreport.jsp", post("doctorappreport.html", "appdate", "2026-01-05").getForwardedUrl());
		assertPdfWritten(post("doctorappreport.html", "searchstatus", "1", "appdate", "2026-01-05").getRedirectedUrl());
	}

	@Test
	public void patientReportWritesThePdf() throws Exception {
		assertEquals("/WEB-INF/jsp/patientappreport.jsp", get("patientappreport.html").getForwardedUrl());
		assertPdfWritten(post("patientappreport.html", "patientid", "anyone", "searchstatus", "3", "month", "2026-01").getRedirectedUrl());
	}

	@Test
	public void patientReportFormIsNotShownWithoutLogin() throws Exception {
		// Replacing the session before the request discards the login made in @Before.
		session = new MockHttpSession(servletContext);
		assertEquals("/WEB-INF/jsp/index.jsp", get("patientappreport.html").getForwardedUrl());
		// The anonymous request gets no patient list in its model.
		assertNull(request.getAttribute("patientList"));
	}
}
