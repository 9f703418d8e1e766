/*
 * Checks a practice's payer list: posting selected payer ids adds them to the owner's payers and
 * removes them from the list still on offer, and posting none adds nothing.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;

import com.sybeza.doctor.bean.DoctorPayer;

import java.util.List;

import org.junit.Test;

/** The payers a practice takes: doctorpayerlist. */
public class PracticePayersTest extends DoctorTestSupport {

	@Test
	public void addedPayersLeaveTheAvailableList() throws Exception {
		jdbc.update("insert into tblpayer (payername,status) values ('Alpha Health','1'),('Beta Care','1')");
		String beta = value("select max(payerid) from tblpayer");
		// Both payers go in with one insert, so Alpha's id is taken as one below Beta's; with Beta
		// at 41, Alpha is 40.
		String alpha = String.valueOf(Integer.parseInt(beta) - 1);
		assertEquals("/WEB-INF/jsp/doctorpayerlist.jsp", get("doctorpayerlist.html").getForwardedUrl());
		int available = ((List) request.getAttribute("payerList")).size();
		assertEquals("doctorpayerlist.html", post("doctorpayerlist.html", "selectedPayer", alpha + "&" + beta).getRedirectedUrl());
		assertEquals(2, jdbc.queryForInt("select count(*) from tbldoctorpayer where userid=?", userid));
		get("doctorpayerlist.html");
		// Both added payers left the available list, and the practice's own list shows Alpha
		// first.
		assertEquals(available - 2, ((List) request.getAttribute("payerList")).size());
		assertEquals("Alpha Health", ((DoctorPayer) ((List) request.getAttribute("docPayerList")).get(0)).getPayername());
	}

	@Test
	public void submitWithNoPayerSelectedAddsNone() throws Exception {
		assertEquals("doctorpayerlist.html", post("doctorpayerlist.html", "selectedPayer", "").getRedirectedUrl());
		assertEquals(0, jdbc.queryForInt("select count(*) from tbldoctorpayer where userid=?", userid));
	}
}
