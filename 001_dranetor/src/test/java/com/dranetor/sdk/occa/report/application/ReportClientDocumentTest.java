/*
 * Opens a document on the in-test server and checks that setLocale fails with the asserted error
 * code while the document is open, and takes effect once it has been closed.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;

import java.util.Locale;

import org.junit.Test;

public class ReportClientDocumentTest {

	@Test
	public void localeCanOnlyChangeWhileClosed() throws Exception {
		TestServer server = new TestServer(new ReportDocument());
		ReportClientDocument doc = server.open();
		assertTrue(doc.isOpen());
		// Opening sends the document fetch (145) as its first request.
		assertEquals(145, server.requests.get(0).getRequestID());
		try {
			doc.setLocale(Locale.GERMAN);
			fail("setLocale while open");
		} catch (ReportSDKClientDocException e) {
			assertEquals(-2147215348, e.errorCode());
		}

		doc.close();
		assertFalse(doc.isOpen());
		doc.setLocale(Locale.GERMAN);
		assertEquals(Locale.GERMAN, doc.getLocale());
	}
}
