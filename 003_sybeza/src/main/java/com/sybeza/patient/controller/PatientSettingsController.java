/*
 * Lets a staff user view and change one patient's reminder status through Spring's form workflow.
 * formBackingObject builds a PatientCommand prefilled with the patient's current reminder status.
 * referenceData adds the header fields and the lookup list for the form view. onSubmit loads the
 * patient again, copies the new status onto it, stamps the modifier and date, saves it and
 * redirects back to the same settings page. Each method reads pid from the request itself, so both
 * the page request and the form post must carry it. Only the staff userId grants access;
 * patientUid is not consulted.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PatientCommand;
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

public class PatientSettingsController extends SimpleFormController {
	private PatientManager patientManager;
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	String patientid = null;
	Patient patient = new Patient();

	/**
	 * Without a userId, or when pid matches no patient, the command goes back with no reminder
	 * status set.
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		PatientCommand patientCommand = new PatientCommand();
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		if (loginuserid != null) {

			String patientid = request.getParameter("pid");
			List patientList = patientManager.getPatientListById(patientid);
			if (patientList != null && patientList.size() > 0) {
				Patient patient = (Patient) patientList.get(0);
				patientCommand.setReminderstatus(patient.getReminderstatus());
			}
			modelAndView.setViewName("patientsettings");
		} else {
			modelAndView.setViewName("index");
		}
		return patientCommand;
	}

	/**
	 * Adds extra model entries for the form view. Nothing is added without a staff login, and only
	 * roleid is added when pid is missing.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = request.getParameter("pid");
		if (loginuserid != null) {
			if (patientid != null) {
				List patientList = patientManager.getPatientListById(patientid);
				if (patientList != null && patientList.size() > 0) {
					Patient patient = (Patient) patientList.get(0);
					dataMap.put("pid", patient.getPatientid());
					dataMap.put("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					dataMap.put("age", age);
					dataMap.put("dob", patient.getDob());
				}
				// The list is added even when the lookup found nothing, so the view can test it
				// directly.
				dataMap.put("patientList", patientList);
			}
			dataMap.put("roleid", roleid);
		}
		return dataMap;
	}

	/**
	 * This signature has no request parameter, so the current request is fetched from
	 * RequestContextHolder; that works only on the thread serving the request.
	 */
	public ModelAndView onSubmit(Object command) throws ServletException {
		PatientCommand patientCommand = (PatientCommand) command;
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String loginuserid = (String) request.getSession().getAttribute("userId");
		String patientid = request.getParameter("pid");
		Patient patient = null;
		if (loginuserid != null) {
			List patientList = patientManager.getPatientListById(patientid);
			if (patientList != null && patientList.size() > 0) {
				patient = (Patient) patientList.get(0);
			}
		}
		String redirectPath = null;
		// The save runs only for a staff login and a patient that exists. Everything else,
		// including a logged-in user posting an unknown pid, redirects to login.html.
		if (loginuserid != null && patient != null && patient.getPatientid() != null) {
			patient.setReminderstatus(patientCommand.getReminderstatus());

			//Audit trails
			patient.setModifiedby(loginuserid);//who updated
			patient.setModifidate(ControllerHelper.getDate()); //updated date

			// The whole bean loaded above is saved, so every other field is written back exactly
			// as it was read.
			patientManager.updatePatient(patient);
			// Redirecting after the save sends the browser to a fresh settings page for the same
			// pid.
			redirectPath = new StringBuffer("patientsettings.html?pid=").append(patientid).toString();
		} else {
			redirectPath = "login.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
