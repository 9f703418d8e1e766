/*
 * Handles the form for recording an immunization given to a patient. referenceData reads the
 * session user, role and pid parameter itself, and supplies patient details plus vaccine type and
 * lot lists from DoctorManager. Both onSubmit overloads delegate to saveImmunization. That method
 * copies the bound vaccine type, lot, administration date and comments into a PatientImmunization,
 * adds the patient, provider and practice ids, saves it through PatientManager and redirects. The
 * four-argument overload takes those ids from the current request and session.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientImmunization;
import com.sybeza.patient.command.PatientImmunizationCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddPatientImmunizationsController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	String patientid = null;
	String practiceid = null;

	/**
	 * Always returns a new, empty PatientImmunizationCommand for Spring to bind the form into.
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		PatientImmunizationCommand patientImmunizationCommand = new PatientImmunizationCommand();
		ModelAndView mvview = new ModelAndView();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		if (loginuserid != null) {
			mvview.setViewName("addpatientimmun");
		} else {
			mvview.setViewName("index");
		}

		return patientImmunizationCommand;
	}

	/**
	 * Builds the page map: roleid and the vaccine lists for any logged-in user, plus patient
	 * details when pid is given. The map is empty when the session has no userId.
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
				// Only the first matched patient is shown. patientList is put even when it is null
				// or empty.
				if (patientList != null && patientList.size() > 0) {
					Patient patient = (Patient) patientList.get(0);
					map.put("pid", patient.getPatientid());
					map.put("pname", new StringBuffer(String.valueOf(patient.getFname()))
							.append(" ").append(patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					map.put("age", age);
					map.put("dob", patient.getDob());
				}
				map.put("patientList", patientList);
			}
			// Vaccine type and lot lists are loaded for any logged-in user, even without a pid,
			// unlike the patient lookup above.
			List vaccinetypeList = doctorManager
					.getVaccineTypeList();
			map.put("vaccinetypeList", vaccinetypeList);
			
			List vaccinelotList = doctorManager
			.getVaccineLotList();
	map.put("vaccinelotList", vaccinelotList);
			
		}
		return map;
	}

	public ModelAndView onSubmit(Object command) throws ServletException {
		return saveImmunization(command, loginuserid, patientid, practiceid);
	}

	/**
	 * Because this four-argument form is overridden, SimpleFormController sends a valid submission
	 * here instead of through its default chain to onSubmit(Object). The ids are therefore read
	 * fresh from this request and session.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response,
			Object command, BindException errors) throws Exception {
		HttpSession session = request.getSession();
		return saveImmunization(command, (String) session.getAttribute("userId"),
				request.getParameter("pid"), (String) session.getAttribute("practiceId"));
	}

	/**
	 * Shared by both overloads so the save and redirect logic exists once. The ids are passed in,
	 * so each caller chooses where they come from.
	 */
	private ModelAndView saveImmunization(Object command, String loginuserid, String patientid,
			String practiceid) throws ServletException {
		PatientImmunizationCommand patientInsuranceCommand = (PatientImmunizationCommand) command;
		PatientImmunization patientImmunization = new PatientImmunization();
		String redirect = null;
		// A null practiceid is still saved. Only a missing user or patient id skips the save and
		// sends the browser to login.html.
		if (loginuserid != null && patientid != null) {
			patientImmunization.setVaccinetypeid(patientInsuranceCommand.getVaccinetypeid());
			patientImmunization.setVaccinelotid(patientInsuranceCommand.getVaccinelotid());
			patientImmunization.setPatientid(patientid);
			patientImmunization.setProviderid(loginuserid);
			patientImmunization.setPracticeid(practiceid);
			patientImmunization.setAdmindate(patientInsuranceCommand.getAdmindate());
			patientImmunization.setComments(patientInsuranceCommand.getComments());
			
			patientManager.savePatientImmunization(patientImmunization);
			
			// For pid p17 the redirect goes to patientimmunizations.html?pid=p17.
			redirect = new StringBuffer("patientimmunizations.html?pid=").append(patientid).toString();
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
