/*
 * Exercises the document screens of a logged-in practice owner: adding a document after the upload
 * step, listing, signing, editing and deleting it, and reading its detail through DWR. Most tests
 * seed a row with the document helper and drive the screens by its id, checking redirects, request
 * attributes and the table itself. The last test checks that neither a visitor without login nor
 * the owner of a different practice sees or changes that row, even though each screen still
 * answers with its usual redirect.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.command.DocumentCommand;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Documents: adddocument after the upload page (which keeps the file and sets the session keys read here),
 * editdocument, viewdocument with its DWR detail, signeddocument, viewsingeddocument, deletedocument.
 */
public class DocumentsTest extends DoctorTestSupport {

	/**
	 * Inserts one document of this test's practice with the given status and returns its id; since
	 * the practice is created fresh for the test, the highest id within it is the row just added.
	 */
	private String document(int status) {
		jdbc.update("insert into tbldocument (documentname,filename,documenttypeid,uploaddate,practiceid,providerid,patientid,comments,status)"
				+ " values ('X-ray','f.pdf',1,'2026-01-02',?,?,?,'left hand',?)", practiceid, userid, patientid, status);
		return value("select max(documentid) from tbldocument where practiceid=?", practiceid);
	}

	@Test
	public void addDocumentStoresTheUploadedFileName() throws Exception {
		// The GET puts a file name starting with the user id and an underscore into the session;
		// the test then sets uploadfilename and selectedFile itself.
		assertEquals("/WEB-INF/jsp/adddocument.jsp", get("adddocument.html").getForwardedUrl());
		String filename = (String) session.getAttribute("filename");
		assertTrue(filename.startsWith(userid + "_"));
		session.setAttribute("uploadfilename", filename + ".pdf");
		session.setAttribute("selectedFile", "scan.pdf");
		// An empty document name keeps the form on screen, and the chosen file name is copied from
		// the session to the request so the form can show it again.
		assertEquals("/WEB-INF/jsp/adddocument.jsp", post("adddocument.html", "documentname", "", "documenttypeid", "1",
				"patientid", patientid, "providerid", userid, "uploaddate", "2026-01-02").getForwardedUrl());
		assertEquals("scan.pdf", request.getAttribute("selectedFile"));
		assertEquals("viewdocument.html", post("adddocument.html", "documentname", "Lab", "documenttypeid", "1", "patientid", patientid,
				"providerid", userid, "uploaddate", "2026-01-02", "status", "0").getRedirectedUrl());
		// The saved row takes its file name from the uploadfilename session key, not from
		// selectedFile.
		assertEquals(filename + ".pdf", value("select filename from tbldocument where practiceid=? and documentname='Lab'", practiceid));
	}

	@Test
	public void addDocumentWithoutUploadedFile() throws Exception {
		get("adddocument.html");
		assertEquals("viewdocument.html", post("adddocument.html", "documentname", "Note", "documenttypeid", "1", "patientid", patientid,
				"providerid", userid, "uploaddate", "2026-01-02", "status", "0").getRedirectedUrl());
		// Without any upload keys in the session, the add still stores exactly one row.
		assertEquals("1", value("select count(*) from tbldocument where practiceid=? and documentname='Note'", practiceid));
	}

	@Test
	public void viewSignAndViewSigned() throws Exception {
		String did = document(0);
		assertEquals("/WEB-INF/jsp/viewdocument.jsp", get("viewdocument.html").getForwardedUrl());
		assertEquals(did, String.valueOf(((Document) ((List) request.getAttribute("documentList")).get(0)).getDocumentid()));
		assertTrue(dwr("ViewDocumentController", "getDocumentListById", "number:0", "string:" + did).contains("Lab Result"));
		// After signing, the same document is the first one in the signed list.
		assertEquals("viewdocument.html", get("signeddocument.html", "did", did).getRedirectedUrl());
		assertEquals("/WEB-INF/jsp/viewsingeddocument.jsp", get("viewsingeddocument.html").getForwardedUrl());
		assertEquals(did, String.valueOf(((Document) ((List) request.getAttribute("documentList")).get(0)).getDocumentid()));
	}

	@Test
	public void editAndDeleteDocument() throws Exception {
		String did = document(0);
		assertEquals("/WEB-INF/jsp/editdocument.jsp", get("editdocument.html", "did", did).getForwardedUrl());
		assertEquals("viewsingeddocument.html", post("editdocument.html", "did", did, "documentname", "CT", "documenttypeid", "2",
				"patientid", patientid, "providerid", userid, "uploaddate", "2026-01-03", "status", "1").getRedirectedUrl());
		// The edit changes the name and status but keeps the stored file name, since no file was
		// posted.
		assertEquals("CT f.pdf 1", value("select concat(documentname,' ',filename,' ',status) from tbldocument where documentid=?", did));
		assertEquals("viewdocument.html", get("deletedocument.html", "did", did).getRedirectedUrl());
		assertEquals(0, jdbc.queryForInt("select count(*) from tbldocument where documentid=?", did));
	}

	@Test
	public void anotherPracticesDocumentIsLeftAlone() throws Exception {
		String did = document(0);
		// A fresh session without login; the DWR detail reply must not contain the document's
		// name.
		session = new MockHttpSession(servletContext);
		assertFalse(dwr("ViewDocumentController", "getDocumentListById", "number:0", "string:" + did).contains("X-ray"));
		// Logging in again creates and enters a second practice, replacing the fixture fields.
		loginAsPracticeOwner();
		assertFalse(dwr("ViewDocumentController", "getDocumentListById", "number:0", "string:" + did).contains("X-ray"));
		assertEquals("/WEB-INF/jsp/editdocument.jsp", get("editdocument.html", "did", did).getForwardedUrl());
		// The edit form opens, but its command carries no values from the other practice's row.
		assertNull(((DocumentCommand) request.getAttribute("command")).getDocumentname());
		assertEquals("viewsingeddocument.html", post("editdocument.html", "did", did, "documentname", "CT", "documenttypeid", "2",
				"patientid", patientid, "providerid", userid, "uploaddate", "2026-01-03", "status", "1").getRedirectedUrl());
		assertEquals("viewdocument.html", get("signeddocument.html", "did", did).getRedirectedUrl());
		assertEquals("viewdocument.html", get("deletedocument.html", "did", did).getRedirectedUrl());
		// Edit, sign and delete all redirected as usual, yet the row keeps its original name and
		// status.
		assertEquals("X-ray 0", value("select concat(documentname,' ',status) from tbldocument where documentid=?", did));
	}
}
