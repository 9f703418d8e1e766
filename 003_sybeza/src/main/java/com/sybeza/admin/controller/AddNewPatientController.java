/*
 * Admin form that creates a patient account and emails the new credentials. handleRequestInternal
 * is synchronized, and formBackingObject stores the admin id on the instance, or throws to the
 * index view when it is missing. On a POST, the four-argument onSubmit checks the session and lets
 * Spring call the one-argument onSubmit. That method generates a patient id and password, fills a
 * Patient from the form with creator, creation date and status 1, saves it through PatientManager
 * and mails the details.
 */
package com.sybeza.admin.controller;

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
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddNewPatientController extends SimpleFormController {

	private PatientManager patientManager;
	HttpSession session = null;

	String loginuserid = null;

	String roleid = null;

	/**
	 * One request at a time per instance, so the admin id stored in loginuserid is the current
	 * request's when onSubmit uses it as creator.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}
	// onform
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		PatientCommand patientCommand = new PatientCommand();

		ModelAndView model = new ModelAndView();

		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");

		roleid = (String) session.getAttribute("roleId");

		if (loginuserid != null) {
			model.setViewName("addnewpatient");

		} else {
			model.setViewName("index");
			// Spring shows the index view carried by the exception instead of the form.
			throw new ModelAndViewDefiningException(model);
		}

		return patientCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {

		Map map = new HashMap();

		HttpSession requestSession = request.getSession();
		// Only the role id is offered to the view, and only for a logged-in admin.
		if (requestSession.getAttribute("adminUid") != null) {
			map.put("roleid", requestSession.getAttribute("roleId"));
		}

		return map;
	}

	// on submit

	public ModelAndView onSubmit(Object command) throws ServletException {

		PatientCommand patientCommand = (PatientCommand) command;
		Patient patient = new Patient();

		String redirectPageName = null;

		if (loginuserid != null) {

			String patientid = generateUserid(patientCommand.getFname(),
					patientCommand.getLname());
			// The six-character password from randamText(6) stays in this local; only its
			// Encode.encodeString form goes on the patient.
			String password = ControllerHelper.randamText(6);

			patient.setPatientid(patientid);
			patient.setPassword(Encode.encodeString(password));
			patient.setFname(patientCommand.getFname());
			patient.setLname(patientCommand.getLname());
			patient.setPatientemail(patientCommand.getPatientemail());
			patient.setDob(patientCommand.getDob());
			patient.setAddress(patientCommand.getAddress());
			patient.setPhone(patientCommand.getPhone());
			patient.setSex(patientCommand.getSex());
			// The creator is the admin id that formBackingObject stored on the instance for this
			// request.
			patient.setCreatedby(loginuserid);
			patient.setCreatedate(ControllerHelper.getDateTime());
			// New patients are saved with status 1.
			patient.setStatus(1);

			patientManager.savePatient(patient);
			
			// Mail Sending Function

			String msgto = patient.getPatientemail();
			String msgfrom = "info@mailer.example";

			String msgsub = "Congratulation";
			// The mail shows the patient id and the result of Encode.decodeString applied to the
			// stored password.
			String msgbody = new StringBuffer().append(
					"<html><body>Hi, ").append(patient.getFname()).append(" ")
					.append(patient.getLname()).append(
							", Your Account has been created successfully.<br> Your User Id is: ").append(
							patient.getPatientid()).append(" And Password is: ")
					.append(Encode.decodeString(patient.getPassword())).append(
							"  </body></html>").toString();

			// Mailing happens after savePatient, so the patient already exists if sending fails.
			MailSending.sendMail(msgto, msgfrom, msgsub, msgbody);

			redirectPageName = "viewallpatient.html";

		} else {
			redirectPageName = "adminlogin.html";
		}
		return new ModelAndView(new RedirectView(redirectPageName));
	}

	// User Id Generation Function
	private String generateUserid(String fname, String lname) {
		String patientid = null;
		String randNum = ControllerHelper.randamText(3);

		if (fname.length() > 1) {
			fname = fname.substring(0, 1);
		}

		patientid = new StringBuffer().append(fname).append(lname).append(
				randNum).toString();

		// Id already taken: try another random suffix
		boolean status = patientManager.checkPatient(patientid);
		// A taken id, as reported by checkPatient, leads to another call with a fresh suffix, with
		// no retry limit.
		if (status)
			patientid = generateUserid(fname, lname);

		return patientid;
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		// Checks this request's own session before Spring binds the command or anything is saved.
		if (request.getSession().getAttribute("adminUid") == null) {
			return new ModelAndView(new RedirectView("adminlogin.html"));
		}
		return super.onSubmit(request, response, command, errors);
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
