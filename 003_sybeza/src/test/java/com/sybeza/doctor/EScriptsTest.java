/*
 * Drives the e-script screens for the logged-in owner: setup adds a script type and a pharmacy,
 * and fields builds the form as name and value pairs around them. One test checks that a missing
 * date keeps the form on screen and a full form saves; the other walks a script through list, edit
 * and delete.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sybeza.doctor.bean.EScript;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** E-scripts: addescript, editescript, viewescript, deleteescript. */
public class EScriptsTest extends DoctorTestSupport {

	private String scripttypeid;
	private String pharmacyid;

	/**
	 * Each new row's id is taken as the highest in its table, so the ids match the rows just
	 * inserted.
	 */
	@Before
	public void scriptTypeAndPharmacy() {
		jdbc.update("insert into tblscripttype (scripttypename) values ('Refill')");
		scripttypeid = value("select max(scripttypeid) from tblscripttype");
		jdbc.update("insert into tblpharmacy (pharmacyname) values ('Corner Pharmacy')");
		pharmacyid = value("select max(pharmacyid) from tblpharmacy");
	}

	private String[] fields(String script) {
		return new String[] { "scripttypeid", scripttypeid, "pharmacyid", pharmacyid, "patientid", patientid, "providerid", userid,
				"script", script, "scriptdate", "2026-01-02", "status", "0" };
	}

	@Test
	public void addEScriptSavesAndRefusesNoDate() throws Exception {
		assertEquals("/WEB-INF/jsp/addescript.jsp", get("addescript.html").getForwardedUrl());
		String[] noDate = fields("Amoxicillin");
		// Index 11 is the value paired with scriptdate, so only the date is blanked.
		noDate[11] = "";
		assertEquals("/WEB-INF/jsp/addescript.jsp", post("addescript.html", noDate).getForwardedUrl());
		assertEquals("viewescript.html", post("addescript.html", fields("Amoxicillin")).getRedirectedUrl());
		// The script is found by practice and pharmacy, which shows it was stored under the
		// owner's practice.
		assertEquals("Amoxicillin", value("select script from tblescript where practiceid=? and pharmacyid=?", String.valueOf(practiceid), pharmacyid));
	}

	@Test
	public void viewEditAndDeleteEScript() throws Exception {
		post("addescript.html", fields("Ibuprofen"));
		String sid = value("select escriptid from tblescript where practiceid=?", String.valueOf(practiceid));
		assertEquals("/WEB-INF/jsp/viewescript.jsp", get("viewescript.html").getForwardedUrl());
		EScript listed = (EScript) ((List) request.getAttribute("scriptList")).get(0);
		assertEquals("Corner Pharmacy", listed.getPharmacyname());
		assertEquals("/WEB-INF/jsp/editescript.jsp", get("editescript.html", "sid", sid).getForwardedUrl());
		String[] edited = fields("Paracetamol");
		// Prepends the sid pair: the sixteen-element array holds sid and its value, then the
		// fourteen form fields shifted by two.
		String[] withSid = new String[edited.length + 2];
		System.arraycopy(edited, 0, withSid, 2, edited.length);
		withSid[0] = "sid";
		withSid[1] = sid;
		assertEquals("viewescript.html", post("editescript.html", withSid).getRedirectedUrl());
		assertEquals("Paracetamol", value("select script from tblescript where escriptid=?", sid));
		assertEquals("viewescript.html", get("deleteescript.html", "sid", sid).getRedirectedUrl());
		assertEquals(0, jdbc.queryForInt("select count(*) from tblescript where escriptid=?", sid));
		get("editescript.html", "sid", sid);
		// With the script deleted, the edit page sets no pname attribute.
		assertNull(request.getAttribute("pname"));
	}
}
