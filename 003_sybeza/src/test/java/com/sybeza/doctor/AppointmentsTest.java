/*
 * Books and manages appointments as a doctor, using userid, patientid, practiceid and the helpers
 * value, dwr and loginAsPracticeOwner inherited from DoctorTestSupport. book opens the weekly
 * schedule, posts a half-hour slot for today and returns the new appointment's id, found by
 * patient, provider and practice. Other tests vary the booking form, read the weekly and daily
 * lists, call DWR methods with prefixed arguments such as "number:0" and "string:…", and check
 * that a session with no login or another login changes none of the appointment.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Appointment;
import com.sybeza.doctor.bean.DateBean;
import com.sybeza.doctor.command.AppointmentCommand;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** Appointments: doctorweeklyschedule booking, doctorschedule with its DWR list and status, deleteappointment. */
public class AppointmentsTest extends DoctorTestSupport {

	private String book() throws Exception {
		// The schedule is opened before the post, as a browser would; a good booking redirects
		// back to it.
		assertEquals("/WEB-INF/jsp/doctorweeklyschedule.jsp", get("doctorweeklyschedule.html").getForwardedUrl());
		assertEquals("doctorweeklyschedule.html", post("doctorweeklyschedule.html", "providerid", userid, "patientid", patientid,
				"appdate", ControllerHelper.getDate(), "starttime", "09:00 AM", "endtime", "09:30 AM", "note", "checkup").getRedirectedUrl());
		// The lookup expects the one appointment booked in this test for this patient, provider
		// and practice.
		return value("select appointmentid from tblappointment where patientid=? and providerid=? and practiceid=?", patientid, userid, practiceid);
	}

	@Test
	public void weeklyScheduleBooksAndRefusesNoPatient() throws Exception {
		assertNotNull(book());
		// An empty patientid is refused: the form is shown again instead of a redirect.
		assertEquals("/WEB-INF/jsp/doctorweeklyschedule.jsp", post("doctorweeklyschedule.html", "providerid", userid, "patientid", "",
				"appdate", ControllerHelper.getDate()).getForwardedUrl());
	}

	@Test
	public void weeklyScheduleBooksIntoTheBookersPractice() throws Exception {
		String booker = userid, bookersPatient = patientid, bookersPractice = String.valueOf(practiceid);
		MockHttpSession bookersSession = session;
		// A second session logs in as the practice owner and opens the schedule, then the booker's
		// session is restored before posting.
		session = new MockHttpSession(servletContext);
		loginAsPracticeOwner();
		get("doctorweeklyschedule.html");
		session = bookersSession;
		assertEquals("doctorweeklyschedule.html", post("doctorweeklyschedule.html", "providerid", booker, "patientid", bookersPatient,
				"appdate", ControllerHelper.getDate(), "starttime", "09:00 AM", "endtime", "09:30 AM").getRedirectedUrl());
		// The appointment must carry the booker's practice id, not that of the schedule opened in
		// the other session.
		assertEquals(bookersPractice, value("select practiceid from tblappointment where patientid=?", bookersPatient));
	}

	@Test
	public void weeklyScheduleBooksWithoutStartTime() throws Exception {
		// starttime is left out, yet the booking is still accepted.
		assertEquals("doctorweeklyschedule.html", post("doctorweeklyschedule.html", "providerid", userid, "patientid", patientid,
				"appdate", ControllerHelper.getDate(), "endtime", "09:30 AM").getRedirectedUrl());
	}

	@Test
	public void weeklyScheduleBooksIntoNextYear() throws Exception {
		// ControllerHelper.getDate() begins with the four-digit year; one is added to it and
		// "-01-05" appended, giving a date next January.
		String nextYear = (Integer.parseInt(ControllerHelper.getDate().substring(0, 4)) + 1) + "-01-05";
		assertEquals("doctorweeklyschedule.html", post("doctorweeklyschedule.html", "providerid", userid, "patientid", patientid,
				"appdate", nextYear, "starttime", "09:00 AM", "endtime", "09:30 AM").getRedirectedUrl());
	}

	@Test
	public void weeklyScheduleShowsEachAppointmentOnItsDay() throws Exception {
		book();
		// A second patient, its id being patientid plus "c", lets two appointments fall on today.
		jdbc.update("insert into tblpatient (patientid,fname,lname,status) values (?,'Cid','Waits',1)", patientid + "c");
		post("doctorweeklyschedule.html", "providerid", userid, "patientid", patientid + "c", "appdate", ControllerHelper.getDate(),
				"starttime", "10:00 AM", "endtime", "10:30 AM");
		get("doctorweeklyschedule.html");
		// Today's label in the English "MMM dd, yyyy" form is matched against each DateBean's
		// datetext to find today's dateid.
		String today = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()), names = null;
		for (Object day : (List) request.getAttribute("dayList"))
			if (today.equals(((DateBean) day).getDatetext()))
				names = (String) request.getAttribute("apppname" + ((DateBean) day).getDateid());
		assertTrue(names, names.contains("Bob Ray") && names.contains("Cid Waits"));
	}

	@Test
	public void scheduleListsTodayAndChangesStatusThroughDwr() throws Exception {
		String appid = book();
		assertEquals("/WEB-INF/jsp/doctorschedule.jsp", get("doctorschedule.html").getForwardedUrl());
		boolean listed = false;
		for (Object o : (List) request.getAttribute("appointmentList"))
			listed |= appid.equals(String.valueOf(((Appointment) o).getAppointmentid())) && "Bob Ray".equals(((Appointment) o).getPatientname());
		assertTrue(listed);
		// The DWR list for today's date must include the booked patient's name.
		assertTrue(dwr("DoctorScheduleController", "getAppointmentListByDate", "number:0", "string:" + ControllerHelper.getDate(), "number:1")
				.contains("Bob Ray"));
		assertTrue(dwr("DoctorWeeklyScheduleController", "getPatientList", "number:0").contains(patientid));
		dwr("DoctorScheduleController", "changeStatus", "number:0", "string:" + appid, "string:1");
		// After changeStatus with "1" the row must have status 1 and a lobbytime set.
		assertEquals("1", value("select status from tblappointment where appointmentid=? and lobbytime is not null", appid));
	}

	@Test
	public void scheduleEditsAndDeletesAnAppointment() throws Exception {
		String appid = book();
		assertEquals("/WEB-INF/jsp/doctorschedule.jsp", get("doctorschedule.html", "appid", appid).getForwardedUrl());
		assertEquals("doctorschedule.html", post("doctorschedule.html", "appid", appid, "providerid", userid, "patientid", patientid,
				"appdate", "2026-01-05", "starttime", "10:00 AM", "endtime", "10:30 AM", "note", "moved").getRedirectedUrl());
		// concat checks the new date and note with one query.
		assertEquals("2026-01-05 moved", value("select concat(appdate,' ',note) from tblappointment where appointmentid=?", appid));
		assertEquals("doctorschedule.html", get("deleteappointment.html", "appid", appid).getRedirectedUrl());
		assertEquals(0, jdbc.queryForInt("select count(*) from tblappointment where appointmentid=?", appid));
	}

	@Test
	public void anotherPracticesAppointmentIsLeftAlone() throws Exception {
		String appid = book();
		// A fresh session carries no login: today's list must not show the patient and the status
		// change to 2 is expected to have no effect.
		session = new MockHttpSession(servletContext);
		assertFalse(dwr("DoctorScheduleController", "getAppointmentListByDate", "number:0", "string:" + ControllerHelper.getDate(), "number:1").contains("Bob Ray"));
		dwr("DoctorScheduleController", "changeStatus", "number:0", "string:" + appid, "string:2");
		loginAsPracticeOwner();
		dwr("DoctorScheduleController", "changeStatus", "number:0", "string:" + appid, "string:3");
		// Neither the anonymous change nor the practice owner's change to 3 may alter the status,
		// which stays 0.
		assertEquals("0", value("select status from tblappointment where appointmentid=?", appid));
		// The delete still redirects, yet the row remains, as the note read at the end shows.
		assertEquals("doctorschedule.html", get("deleteappointment.html", "appid", appid).getRedirectedUrl());
		assertEquals("/WEB-INF/jsp/doctorschedule.jsp", get("doctorschedule.html", "appid", appid).getForwardedUrl());
		// The edit form comes back without the appointment's note.
		assertNull(((AppointmentCommand) request.getAttribute("command")).getNote());
		post("doctorschedule.html", "appid", appid, "providerid", userid, "patientid", patientid, "appdate", "2026-01-05", "note", "moved");
		// The anonymous post's "moved" note was not saved; the booked "checkup" remains.
		assertEquals("checkup", value("select note from tblappointment where appointmentid=?", appid));
	}
}
