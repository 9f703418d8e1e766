/*
 * Registers a new patient account from the add-patient form. formBackingObject supplies an empty
 * PatientCommand, and referenceData passes only the role id to the page. On submit with a
 * logged-in user, onSubmit does the following in order: it builds a patient id from the names,
 * creates a password with ControllerHelper.randamText(6) and saves the Patient through
 * PatientManager. It then emails the patient the new id and password and redirects to the patient
 * list. generateUserid relies on PatientManager.checkPatient to detect ids that are already in
 * use.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.common.Encode;
import com.sybeza.common.MailSending;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PatientCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddPatientController extends SimpleFormController 
{
	private PatientManager patientManager;
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;

	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		PatientCommand patientCommand = new PatientCommand();
		ModelAndView mvview = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("userId");
		roleid = (String) session.getAttribute("roleId");
		if (loginuserid != null) {
			mvview.setViewName("addpatient");
		} else {
			mvview.setViewName("index");
		}
		return patientCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map map = new HashMap();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		if (loginuserid != null) {
			map.put("roleid", roleid);
		}
		return map;
	}

	public ModelAndView onSubmit(Object command) throws ServletException {
		PatientCommand patientCommand = (PatientCommand) command;
		Patient patient = new Patient();
		String redirect = null;
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String loginuserid = (String) request.getSession().getAttribute("userId");
		if (loginuserid != null) {
			// The id is chosen before saving, so the stored value and the one quoted in the email
			// are the same.
			String patientid = generateUserid(patientCommand.getFname(), patientCommand.getLname());
			String password = ControllerHelper.randamText(6);
			patient.setPatientid(patientid);
			// The password is stored encoded. The email later decodes the stored value back into
			// the text just generated.
			patient.setPassword(Encode.encodeString(password));
			patient.setFname(patientCommand.getFname());
			patient.setLname(patientCommand.getLname());
			patient.setPatientemail(patientCommand.getPatientemail());
			patient.setDob(patientCommand.getDob());
			patient.setAddress(patientCommand.getAddress());
			patient.setPhone(patientCommand.getPhone());
			patient.setSex(patientCommand.getSex());
			patient.setCreatedby(loginuserid);
			patient.setCreatedate(ControllerHelper.getDateTime());
			// New patients start with status 1.
			patient.setStatus(1);
			patientManager.savePatient(patient);

			String msgto = patient.getPatientemail();
			String msgfrom="info@clinic-mail.example";
			String msgsub = "Congratulation";
			// The HTML body is built from the saved patient, so the name, id and password in the
			// mail match what was stored.
			String msgbody = new StringBuffer("<html><body>Hi, ")
					.append(patient.getFname()).append(" ").append(			
						patient.getLname()).
						append(", Your Account has been created successfully.<br>").
						append(" Your User Id is: ").append(
						patient.getPatientid()).
						append(" And Password is: ").append(
						Encode.decodeString(patient.getPassword()))
					.append("  </body></html>").toString();
			MailSending.sendMail(msgto, msgfrom, msgsub, msgbody);
			
			redirect = "viewpatient.html";
		} else {
			redirect = "login.html";
		}
		return new ModelAndView(new RedirectView(redirect));
	}

	/**
	 * Builds the id from the first initial, the last name and a suffix from
	 * ControllerHelper.randamText(3). For Anna and Lee it is A, then Lee, then the suffix. A first
	 * name of one character, or an empty one, is used whole; a null first name throws
	 * NullPointerException at length().
	 */
	private String generateUserid(String fname, String lname) {
		String userid = null;
		String randNum = ControllerHelper.randamText(3);
		if (fname.length() > 1) {
			fname = fname.substring(0, 1);
		}
		userid = new StringBuffer(fname).append(lname).append(randNum).toString();
		// A true result from checkPatient means the id exists. The retry passes the
		// already-shortened first name, so each attempt differs only in its suffix, and recursion
		// continues until checkPatient reports a free id.
		boolean status = patientManager.checkPatient(userid);
		if (status) {
			// id already taken, try again with a new random suffix
			userid = generateUserid(fname, lname);
		}
		return userid;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

}
