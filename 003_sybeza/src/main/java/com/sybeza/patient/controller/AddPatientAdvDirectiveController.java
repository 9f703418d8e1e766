/*
 * Handles the form for adding an advance directive to a patient. Spring gets an empty
 * PatientAdvanceDirectiveCommand from formBackingObject and the page data from referenceData,
 * which looks up the patient named by the pid request parameter. On submit, onSubmit copies the
 * bound service date and directive into a PatientAdvanceDirective. It sets the patient, the
 * session's practice and the logged-in user as provider, saves the record through PatientManager
 * and redirects to the patient's directive list. Without a session userId, nothing is loaded or
 * saved, and submission redirects to the login page.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAdvanceDirective;
import com.sybeza.patient.command.PatientAdvanceDirectiveCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddPatientAdvDirectiveController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	/**
	 * formBackingObject writes these fields. referenceData and onSubmit read their own locals from
	 * the request and session instead.
	 */
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	String patientid = null;
	String practiceid = null;

	/**
	 * Returns a new, empty command on each call. The view name set on mvview is not returned, so
	 * Spring still uses the controller's configured form view.
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		PatientAdvanceDirectiveCommand advanceDirectiveCommand = new PatientAdvanceDirectiveCommand();
		ModelAndView mvview = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("userId");
		roleid = (String) session.getAttribute("roleId");
		patientid = request.getParameter("pid");
		practiceid = (String) session.getAttribute("practiceId");
		if (loginuserid != null) {
			mvview.setViewName("addpatientadvdirective");
		} else {
			mvview.setViewName("index");
		}

		return advanceDirectiveCommand;
	}

	/**
	 * Builds the map the form page reads: roleid for any logged-in user, plus patient details when
	 * pid is given. The map stays empty when the session has no userId.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map map = new HashMap();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = request.getParameter("pid");
		if (loginuserid != null) {

			map.put("roleid", roleid);
			if (patientid != null) {
				List patientList = patientManager.getPatientListById(patientid);
				// Only the first patient matched by the id is shown. A null or empty result leaves
				// pid, pname, age and dob out, but patientList is still put, possibly as null.
				if (patientList != null && patientList.size() > 0) {
					Patient patient = (Patient) patientList.get(0);
					map.put("pid", patient.getPatientid());
					// String.valueOf and StringBuffer.append both turn a null name into the text
					// null. First name Anna and last name Lee give Anna Lee, and a missing last
					// name gives Anna null.
					map.put("pname", new StringBuffer(String.valueOf(patient.getFname()))
							.append(" ").append(patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					map.put("age", age);
					map.put("dob", patient.getDob());
				}
				map.put("patientList", patientList);
			}

		}
		return map;
	}

	/**
	 * This single-argument onSubmit has no request parameter, so the request comes from Spring's
	 * thread-bound RequestContextHolder. That works only on the thread handling the request.
	 */
	public ModelAndView onSubmit(Object command) throws ServletException {
		PatientAdvanceDirectiveCommand advanceDirectiveCommand = (PatientAdvanceDirectiveCommand) command;
		PatientAdvanceDirective advanceDirective = new PatientAdvanceDirective();
		String redirect = null;
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes()).getRequest();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String patientid = request.getParameter("pid");
		String practiceid = (String) session.getAttribute("practiceId");
		// Both the session user and the pid parameter are required. practiceid may be null and is
		// stored as it is.
		if (loginuserid != null && patientid != null) {
			advanceDirective.setPatientid(patientid);
			advanceDirective.setPracticeid(practiceid);
			advanceDirective.setProviderid(loginuserid);
			advanceDirective.setServicedate(advanceDirectiveCommand
					.getServicedate());
			advanceDirective.setDirective(advanceDirectiveCommand
					.getDirective());

			patientManager.savePatientAdvanceDirective(advanceDirective);
			// For pid p17 the target is patientadvdirective.html?pid=p17. The browser then loads
			// the patient's directive list instead of re-posting the form.
			redirect = new StringBuffer(
					"patientadvdirective.html?pid=").append(patientid)
					.toString();
		} else {
			redirect = "login.html";
		}
		return new ModelAndView(new RedirectView(redirect));
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
