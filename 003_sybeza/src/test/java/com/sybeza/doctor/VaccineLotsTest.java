/*
 * Walks a vaccine lot through add, list, edit and delete for the logged-in owner, and checks that
 * a practice with no lots gets an empty list rather than no list.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;

import com.sybeza.doctor.bean.VaccineLot;

import java.util.List;

import org.junit.Test;

/** Vaccine lots: addvaccinelot, editvaccinelot, viewallvaccine, deletevaccine. */
public class VaccineLotsTest extends DoctorTestSupport {

	@Test
	public void addViewEditAndDeleteVaccineLot() throws Exception {
		jdbc.update("insert into tblvaccinetype (vaccinetypename) values ('Influenza')");
		String typeid = value("select max(vaccinetypeid) from tblvaccinetype");
		assertEquals("/WEB-INF/jsp/addvaccinelot.jsp", get("addvaccinelot.html").getForwardedUrl());
		assertEquals("viewallvaccine.html", post("addvaccinelot.html", "lotname", "LOT-1", "vaccinetypeid", typeid, "manufacturer", "Acme",
				"expdate", "2027-01-01", "dosesremaining", "20", "status", "1").getRedirectedUrl());
		// The add stamps the lot with the practice and with the owner as creator, so this query
		// finds the one lot.
		String vid = value("select vaccinelotid from tblvaccinelot where practiceid=? and createdby=?", practiceid, userid);
		assertEquals("/WEB-INF/jsp/viewallvaccine.jsp", get("viewallvaccine.html").getForwardedUrl());
		// The list joins in the type name from the vaccine type table.
		assertEquals("Influenza", ((VaccineLot) ((List) request.getAttribute("vaccineList")).get(0)).getVaccinetypename());
		assertEquals("/WEB-INF/jsp/editvaccinelot.jsp", get("editvaccinelot.html", "vid", vid).getForwardedUrl());
		assertEquals("viewallvaccine.html", post("editvaccinelot.html", "vid", vid, "lotname", "LOT-1", "vaccinetypeid", typeid,
				"manufacturer", "Acme", "expdate", "2027-01-01", "dosesremaining", "19", "status", "1").getRedirectedUrl());
		// The edit saves the new dose count and records the logged-in owner as last modifier.
		assertEquals("19 " + userid, value("select concat(dosesremaining,' ',lastmodifiedby) from tblvaccinelot where vaccinelotid=?", vid));
		assertEquals("viewallvaccine.html", get("deletevaccine.html", "vid", vid).getRedirectedUrl());
		assertEquals(0, jdbc.queryForInt("select count(*) from tblvaccinelot where vaccinelotid=?", vid));
	}

	@Test
	public void practiceWithoutLotsSeesAnEmptyList() throws Exception {
		assertEquals("/WEB-INF/jsp/viewallvaccine.jsp", get("viewallvaccine.html").getForwardedUrl());
		// The list attribute is set even when the practice has no lots, and it is empty.
		assertEquals(0, ((List) request.getAttribute("vaccineList")).size());
	}
}
