/*
 * Checks the admin's reference data screens on allergy locations and reactions after the @Before
 * login. Rows are added through the forms or by SQL under unique names, found again by name to get
 * their generated ids, then listed, edited and deleted by id, with each step checked against the
 * table. A blank name must leave the table unchanged, and the reaction list must name the location
 * each reaction was added with.
 */
package com.sybeza.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybeza.WebTestSupport;
import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.command.AllergyLocationCommand;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The admin's reference data, all built alike: shown on allergy locations (add, list, edit, delete, refusal). */
public class ReferenceDataTest extends WebTestSupport {

	@Before
	public void adminLogsIn() throws Exception {
		post("adminlogin.html", "userid", "admin", "password", "admin123");
	}

	@Test
	public void allergyLocationIsAddedListedEditedAndDeleted() throws Exception {
		String name = unique("loc");
		// The add redirects to the list; the generated id is then read back by the unique name.
		assertEquals("viewallergylocation.html", post("addallergylocation.html", "allergylocationname", name).getRedirectedUrl());
		String id = jdbc.queryForObject("select allergylocationid from tblallergylocation where allergylocationname=?", String.class, name);

		assertEquals("/WEB-INF/jsp/viewallergylocation.jsp", get("viewallergylocation.html").getForwardedUrl());
		boolean listed = false;
		for (Object location : (List) request.getAttribute("allergylocationList"))
			listed |= name.equals(((AllergyLocation) location).getAllergylocationname());
		assertTrue(listed);

		// Editing reuses the addallergylocation.jsp view, filled from the row chosen by alid.
		assertEquals("/WEB-INF/jsp/addallergylocation.jsp", get("editallergylocation.html", "alid", id).getForwardedUrl());
		assertEquals(name, ((AllergyLocationCommand) request.getAttribute("command")).getAllergylocationname());
		// Appending "2" keeps the new name unique while still showing the row was renamed.
		assertEquals("viewallergylocation.html", post("editallergylocation.html", "alid", id, "allergylocationname", name + "2").getRedirectedUrl());
		assertEquals(name + "2", jdbc.queryForObject("select allergylocationname from tblallergylocation where allergylocationid=?", String.class, id));

		assertEquals("viewallergylocation.html", get("deleteallergylocation.html", "alid", id).getRedirectedUrl());
		assertEquals(0, jdbc.queryForObject("select count(*) from tblallergylocation where allergylocationid=?", Integer.class, id).intValue());
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		int before = jdbc.queryForObject("select count(*) from tblallergylocation", Integer.class);
		// A name of one space counts as empty: the form is shown again instead of a redirect.
		assertEquals("/WEB-INF/jsp/addallergylocation.jsp", post("addallergylocation.html", "allergylocationname", " ").getForwardedUrl());
		// The whole table's row count must be the same before and after the refused post.
		assertEquals(before, jdbc.queryForObject("select count(*) from tblallergylocation", Integer.class).intValue());
	}

	@Test
	public void reactionListNamesTheLocation() throws Exception {
		String location = unique("loc");
		jdbc.update("insert into tblallergylocation (allergylocationname) values (?)", location);
		String reaction = unique("rash");
		// The location is passed by its id, read back from the row just inserted by name.
		assertEquals("viewallergyreaction.html", post("addallergyreaction.html", "allergyreactionname", reaction, "allergylocationid",
				jdbc.queryForObject("select allergylocationid from tblallergylocation where allergylocationname=?", String.class, location)).getRedirectedUrl());
		get("viewallergyreaction.html");
		String shown = null;
		for (Object r : (List) request.getAttribute("allergyreactionList"))
			if (reaction.equals(((AllergyReaction) r).getAllergyreactionname()))
				shown = ((AllergyReaction) r).getAllergylocationname();
		assertEquals(location, shown);
	}
}
