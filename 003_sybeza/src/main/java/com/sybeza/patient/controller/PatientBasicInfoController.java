/*
 * Backs the patient basic information form as a SimpleFormController. formBackingObject prepares
 * an empty PatientCommand and records the viewer in instance fields, referenceData loads the
 * patient header and list for display, and onSubmit redirects depending on whether a viewer was
 * found. onSubmit reads loginuserid from the field written by formBackingObject, so it relies on
 * that call having run on this instance first. referenceData works out the same values again in
 * local variables rather than reading the fields.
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

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * The Class PatientBasicInfoController.
 */
public class PatientBasicInfoController extends SimpleFormController {

	/** The patient manager. */
	private PatientManager patientManager;
	
	/** The session. */
	HttpSession session = null;
	
	/** The loginuserid. */
	String loginuserid = null;
	
	/** The roleid. */
	String roleid = null;
	
	/** The patientid. */
	String patientid = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.servlet.mvc.SimpleFormController#formBackingObject
	 * (javax.servlet.http.HttpServletRequest)
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		// The command starts empty; no patient data is copied into it here.
		PatientCommand patientCommand = new PatientCommand();
		ModelAndView modelAndView = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("userId");
		roleid = (String) session.getAttribute("roleId");
		// do not carry the patient over from an earlier request
		patientid = null;
		// Without a staff userId, patientUid becomes both the login id and the patient id.
		if (loginuserid == null) {
			patientid = loginuserid = (String) session.getAttribute("patientUid");

		}
		// pid is read whenever patientUid did not supply an id, which includes staff sessions and
		// sessions with no login at all.
		if (patientid == null) {
			patientid = request.getParameter("pid");
		}
		if (loginuserid != null) {
			modelAndView.setViewName("patientbasicinfo");
		} else {
			modelAndView.setViewName("index");
		}
		return patientCommand;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.servlet.mvc.SimpleFormController#referenceData
	 * (javax.servlet.http.HttpServletRequest)
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = null;
		if (loginuserid == null) {
			patientid = loginuserid = (String) session.getAttribute("patientUid");
		}
		if (patientid == null) {
			patientid = request.getParameter("pid");
		}
		// Only a logged-in viewer gets any data; for others the map is returned empty.
		if (loginuserid != null) {
			dataMap.put("roleid",roleid);
			// Patient data is loaded only when a patient id is known; without one the map carries
			// just roleid.
			if (patientid != null) {
				List patientList = patientManager.getPatientListById(patientid);
				if (patientList != null && patientList.size() > 0) {
					Patient patient = (Patient) patientList.get(0);
					dataMap.put("pid", patient.getPatientid());
					// pname is first name, a space and last name, e.g. "A" and "B" give "A B"; a
					// null first name becomes "null".
					dataMap.put("pname", (new StringBuffer(String
							.valueOf(patient.getFname()))).append(" ").append(
							patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					dataMap.put("age", age);
					dataMap.put("dob", patient.getDob());
				}
				// patientList is put in the map whether or not it held a patient.
				dataMap.put("patientList", patientList);
			}
		}

		return dataMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.servlet.mvc.SimpleFormController#onSubmit(java
	 * .lang.Object)
	 */
	public ModelAndView onSubmit(Object command) throws ServletException {
		PatientCommand patientCommand = (PatientCommand) command;
		
		Patient patient = new Patient();
		
		String redirectPath = null;
		// loginuserid is the field left by the most recent formBackingObject call on this
		// instance. If it is set the viewer goes back to patientbasicinfo.html, otherwise to
		// login.html.
		if (loginuserid != null) {
			redirectPath = "patientbasicinfo.html";
		} else {
			redirectPath = "login.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));

	}
	/**
	 * Builds a candidate id from the first letter of fname, the whole lname and the text from
	 * ControllerHelper.randamText(3), e.g. fname "Ann" with lname "Lee" gives "ALee" followed by
	 * that text. A one-letter or empty fname is kept as is. When checkPatient returns true, the
	 * method calls itself with the already shortened fname and keeps retrying until checkPatient
	 * returns false.
	 */
	private String generateUserid(String fname, String lname) {
		String patientid = null;
		String randNum = ControllerHelper.randamText(3);
		if (fname.length() > 1) {
			fname = fname.substring(0, 1);
		}
		patientid = new StringBuffer(String.valueOf(fname)).append(lname)
				.append(randNum).toString();
		boolean status = patientManager.checkPatient(patientid);

		if (status) {
			patientid = generateUserid(fname, lname);
		}
		return patientid;
	}

	/**
	 * Sets the patient manager.
	 * 
	 * @param patientManager
	 *            the new patient manager
	 */
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
