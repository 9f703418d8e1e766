/*
 * Handles the form for recording a patient allergy. formBackingObject captures the session user,
 * role, practice and pid parameter into instance fields. referenceData and onSubmit read those
 * fields rather than the request, so formBackingObject must have run earlier in the same request.
 * handleRequestInternal is synchronized, so one request at a time passes through this shared
 * controller instance. referenceData supplies patient details and five allergy lookup lists from
 * DoctorManager. onSubmit copies the bound allergy fields into a PatientAllergy, saves it, and
 * redirects to the patient's allergy list, or to login when the user or pid is missing.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAllergy;
import com.sybeza.patient.command.PatientAllergyCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddPatientAllergiesController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	/**
	 * Per-request values set by formBackingObject and read later by referenceData and onSubmit.
	 */
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	String patientid = null;
	String practiceid = null;

	/**
	 * Holds this instance's lock for the whole request. Another request therefore cannot overwrite
	 * the captured fields between formBackingObject and onSubmit.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	/**
	 * Fills the fields that referenceData and onSubmit depend on, then returns a fresh command for
	 * binding.
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		PatientAllergyCommand patientAllergyCommand = new PatientAllergyCommand();
		ModelAndView mvview = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("userId");
		roleid = (String) session.getAttribute("roleId");
		patientid = request.getParameter("pid");
		practiceid=(String)session.getAttribute("practiceId");
		if (loginuserid != null) {
			// Before binding, the command gets status 1, so the form starts with that value unless
			// the submitted data replaces it.
			patientAllergyCommand.setStatus(1);
			mvview.setViewName("addpatientallergy");
		} else {
			mvview.setViewName("index");
		}

		return patientAllergyCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map map = new HashMap();
		if (loginuserid != null) {

			map.put("roleid", roleid);
			// The allergy type, subtype, location, reaction and severity lists are loaded only
			// when a pid is present. A page opened without pid gets no dropdown data.
			if (patientid != null) {
				List patientList = patientManager.getPatientListById(patientid);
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
				List allergytypeList = doctorManager.getAllergyTypeList();
				map.put("allergytypeList", allergytypeList);
				List allergysubtypeList = doctorManager.getAllergySubTypeList();
				map.put("allergysubtypeList", allergysubtypeList);
				List allergylocationList = doctorManager.getAllergyLocationList();
				map.put("allergylocationList", allergylocationList);
				List allergyreactionList = doctorManager.getAllergyReactionList();
				map.put("allergyreactionList", allergyreactionList);
				List allergyseverityList = doctorManager.getAllergySeverityList();
				map.put("allergyseverityList", allergyseverityList);
			}

		}
		return map;
	}

	public ModelAndView onSubmit(Object command) throws ServletException {
		PatientAllergyCommand patientAllergyCommand = (PatientAllergyCommand) command;
		PatientAllergy patientAllergy = new PatientAllergy();
		String redirect = null;
		// Needs both the captured user and pid. Otherwise nothing is saved and the browser is sent
		// to login.html.
		if (loginuserid != null && patientid != null) {
			patientAllergy.setPatientid(patientid);
			patientAllergy.setProviderid(loginuserid);
			patientAllergy.setPracticeid(practiceid);
			patientAllergy.setAllergytypeid(patientAllergyCommand.getAllergytypeid());
			patientAllergy.setAllergysubtypeid(patientAllergyCommand.getAllergysubtypeid());
			patientAllergy.setAllergylocationid(patientAllergyCommand.getAllergylocationid());
			patientAllergy.setAllergyreactionid(patientAllergyCommand.getAllergyreactionid());
			patientAllergy.setAllergyseverityid(patientAllergyCommand.getAllergyseverityid());
			patientAllergy.setStartdate(patientAllergyCommand.getStartdate());
			patientAllergy.setComments(patientAllergyCommand.getComments());
			// Status comes from the bound form value, which formBackingObject started at 1.
			patientAllergy.setStatus(patientAllergyCommand.getStatus());
			patientManager.savePatientAllergy(patientAllergy);
			// For pid p17 this becomes patientallergies.html?pid=p17.
			redirect = new StringBuffer(
					"patientallergies.html?pid=").append(patientid)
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
