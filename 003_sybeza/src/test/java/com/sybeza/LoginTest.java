/*
 * Drives the login pages end to end through WebTestSupport's get and post helpers and checks the
 * redirect targets, session attributes and database rows they leave. Each test builds the users it
 * needs, except the admin test, which relies on a seeded admin account.
 */
package com.sybeza;

import static org.junit.Assert.assertEquals;

import com.sybeza.common.ControllerHelper;
import com.sybeza.common.Encode;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class LoginTest extends WebTestSupport {

	@Test
	public void doctorLogsInWithAttendanceAndSeesProfile() throws Exception {
		DoctorManager doctorManager = (DoctorManager) bean("doctorManager");
		String userid = unique("doc");
		// Takes one more than the highest practice id so the new practice does not collide with an
		// existing one. When there are no practices the id is 1, and when the maximum is "7" it is
		// 8.
		String maxPracticeId = doctorManager.getMaxPracticeId();
		int practiceid = (maxPracticeId == null ? 0 : Integer.parseInt(maxPracticeId)) + 1;
		Doctor doctor = new Doctor();
		doctor.setUserid(userid);
		// Stores the encoded password while the login below posts plain "pw1", so the login path
		// has to encode before it compares.
		doctor.setPassword(Encode.encodeString("pw1"));
		doctor.setFname("Ann");
		doctor.setLname("Lee");
		doctor.setRoleid("1");
		doctorManager.saveDoctor(doctor);
		DoctorInformation information = new DoctorInformation();
		information.setUserid(userid);
		information.setPracticeid(practiceid);
		doctorManager.saveDoctorInformation(information);
		Practice practice = new Practice();
		practice.setPracticeid(practiceid);
		practice.setPracticename(userid + "practice");
		practice.setUserid(userid);
		doctorManager.savePractice(practice);

		assertEquals("doctorprofile.html", post("login.html", "userid", userid, "password", "pw1", "practicename", userid + "practice").getRedirectedUrl());
		// A successful doctor login writes exactly one attendance row for this user dated today.
		assertEquals(1, jdbc.queryForObject("select count(*) from tblattendance where userid=? and date=?", Integer.class, userid, ControllerHelper.getDate()).intValue());
		assertEquals("/WEB-INF/jsp/doctorprofile.jsp", get("doctorprofile.html").getForwardedUrl());
		assertEquals("Ann", ((Doctor) ((List) request.getAttribute("doctorList")).get(0)).getFname());
	}

	@Test
	public void seededAdminLogsIn() throws Exception {
		assertEquals("adminhome.html", post("adminlogin.html", "userid", "admin", "password", "admin123").getRedirectedUrl());
		assertEquals("admin", session.getAttribute("adminUid"));
		assertEquals("/WEB-INF/jsp/adminhome.jsp", get("adminhome.html").getForwardedUrl());
	}

	@Test
	public void adminWithWrongPasswordIsSentBack() throws Exception {
		// Sends a password other than the seeded one, which must bounce back with mode=error.
		assertEquals("adminlogin.html?mode=error", post("adminlogin.html", "userid", "admin", "password", "YWRtaW4xMjM=").getRedirectedUrl());
	}

	@Test
	public void patientCreatedByDoctorLogsIn() throws Exception {
		// These session attributes stand in for a logged-in doctor, which addpatient needs.
		session.setAttribute("userId", unique("doc"));
		session.setAttribute("roleId", "1");
		String lname = unique("Roe");
		assertEquals("viewpatient.html", post("addpatient.html", "fname", "Pat", "lname", lname, "patientemail", "pat@example.org",
				"dob", "1980-01-02", "phone", "5550100101", "sex", "F").getRedirectedUrl());
		// The page generates patientid and password, so the test reads them back by the test's own
		// last name.
		Map patient = jdbc.queryForMap("select patientid, password from tblpatient where lname=?", lname);

		// A fresh session keeps the doctor attributes out of the patient login. The stored
		// password is decoded because the form expects plain text.
		session = new MockHttpSession(servletContext);
		assertEquals("patienthome.html", post("patientlogin.html", "patientid", (String) patient.get("patientid"),
				"password", Encode.decodeString((String) patient.get("password"))).getRedirectedUrl());
	}
}
