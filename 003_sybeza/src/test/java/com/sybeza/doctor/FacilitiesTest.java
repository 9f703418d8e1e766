/*
 * Covers the facility screens of the logged-in owner; addFacility posts a valid facility and
 * returns its id, which the other tests use for editing, listing, deleting and changing hours.
 * Adding a facility also creates its weekly schedule rows, and the custom schedule screen edits
 * one of them.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;

import com.sybeza.doctor.bean.Schedule;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Facilities and their custom hours: addfacilities, editfacilities, viewfacilities, deletefacilities, doctorcustomschedule. */
public class FacilitiesTest extends DoctorTestSupport {

	private String addFacility() throws Exception {
		assertEquals("viewfacilities.html", post("addfacilities.html", "facilitiesname", "Main Clinic", "address", "1 Road",
				"phone", "5551112222", "fax", "").getRedirectedUrl());
		// The practice is new for each test, so this query finds just the facility added above.
		return value("select facilitiesid from tblfacilities where practiceid=?", practiceid);
	}

	@Test
	public void addFacilityMakesAWeekOfHours() throws Exception {
		MockHttpServletResponse refused = post("addfacilities.html", "facilitiesname", "", "phone", "5551112222");
		assertEquals("/WEB-INF/jsp/addfecilities.jsp", refused.getForwardedUrl());
		String fid = addFacility();
		// One row per day of the week, each opening at the default start time.
		assertEquals(7, jdbc.queryForInt("select count(*) from tblschedule where facilitiesid=? and starttime='08:00 AM'", fid));
	}

	@Test
	public void editFacilitySaves() throws Exception {
		String fid = addFacility();
		assertEquals("/WEB-INF/jsp/editfecilities.jsp", get("editfacilities.html", "fid", fid).getForwardedUrl());
		assertEquals("viewfacilities.html", post("editfacilities.html", "fid", fid, "facilitiesname", "North", "address", "2 Road",
				"phone", "5553334444", "fax", "").getRedirectedUrl());
		// The stored status is 1 though neither the add nor the edit posted one.
		assertEquals("North 5553334444 1", value("select concat(facilitiesname,' ',phone,' ',status) from tblfacilities where facilitiesid=?", fid));
	}

	@Test
	public void viewAndDeleteFacility() throws Exception {
		String fid = addFacility();
		assertEquals("/WEB-INF/jsp/viewfacilities.jsp", get("viewfacilities.html").getForwardedUrl());
		assertEquals(1, ((List) request.getAttribute("facilitiesList")).size());
		// Deleting forwards straight to the list page instead of redirecting, and that list is
		// already empty.
		assertEquals("/WEB-INF/jsp/viewfacilities.jsp", get("deletefacilities.html", "fid", fid).getForwardedUrl());
		assertEquals(0, ((List) request.getAttribute("facilitiesList")).size());
	}

	@Test
	public void customScheduleChangesOneDay() throws Exception {
		String fid = addFacility();
		assertEquals("/WEB-INF/jsp/doctorcustomschedule.jsp", get("doctorcustomschedule.html", "fid", fid).getForwardedUrl());
		// Index 1 of the schedule list is Monday, and the post sends its day id 2 with it.
		Schedule monday = (Schedule) ((List) request.getAttribute("scheduleList")).get(1);
		assertEquals("Monday", monday.getDayname());
		// Each time is posted in three parts, the hour, the minute with its colon, and AM or PM,
		// and stored joined as 09:30 AM and 01:00 PM; saving redirects back to this facility's
		// schedule.
		assertEquals("doctorcustomschedule.html?fid=" + fid, post("doctorcustomschedule.html", "fid", fid, "scheduleid", monday.getScheduleid(),
				"facilitiesid", fid, "dayid", "2", "starthour", "09", "startminute", ":30", "starttimetitle", "AM",
				"endhour", "01", "endminute", ":00", "endtimetitle", "PM", "statusopen", "1", "statusclose", "0").getRedirectedUrl());
		assertEquals("09:30 AM 01:00 PM 1", value("select concat(starttime,' ',endtime,' ',statusopen) from tblschedule where scheduleid=?",
				monday.getScheduleid()));
	}
}
