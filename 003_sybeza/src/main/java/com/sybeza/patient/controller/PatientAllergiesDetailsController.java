/*
 * Shows one allergy record, chosen by the aid request parameter, on the allergiesdetails view next
 * to the patient's header details. The viewer is resolved from the session: a staff userId lets
 * pid choose the patient, a patient session uses its own patientUid, and a session with neither is
 * sent to index. A patient session sees the record only if it belongs to that patient; otherwise
 * the list is emptied before its size and entries reach the view. Each remaining record gets its
 * type, subtype, location, reaction and severity ids replaced by names from DoctorManager lookups.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.bean.AllergySeverity;
import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.bean.AllergyType;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAllergy;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * The Class PatientAllergiesDetailsController.
 */
public class PatientAllergiesDetailsController extends SimpleFormController {

	private PatientManager patientManager;
	private DoctorManager doctorManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.servlet.mvc.AbstractController#handleRequest(javax
	 * .servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = null;
		// Without a staff userId, patientUid becomes both the viewer and the patient, which also
		// drives the ownership check further down.
		if (userid == null) {
			patientid = userid = (String) session.getAttribute("patientUid");

		}
		if (userid != null) {
			if (patientid == null) {
				patientid = request.getParameter("pid");
			}
			List patientList = patientManager.getPatientListById(patientid);
			// Header values come from the first patient found; pname is first name, a space and
			// last name, e.g. "A B".
			if (patientList != null && patientList.size() > 0) {
				Patient patient = (Patient) patientList.get(0);
				modelAndView.addObject("pid", patient.getPatientid());
				modelAndView.addObject("pname", (new StringBuffer(String
						.valueOf(patient.getFname()))).append(" ").append(
						patient.getLname()).toString());
				String age = ControllerHelper.getAge(patient.getDob());
				modelAndView.addObject("age", age);
				modelAndView.addObject("dob", patient.getDob());
			}
			// aid is echoed back to the view unchanged, even when no record exists for it.
			String allergyid = request.getParameter("aid");

			modelAndView.addObject("aid", allergyid);
			// The lookup is by allergy id, not by patient, so at this point the result is not yet
			// tied to the current patient.
			List patientAllergyList = patientManager
					.getPatientAllergyListById(allergyid);
			// Only patient sessions are filtered. When userId is absent and the first record's
			// patientid differs from the session patient, ignoring case, the list is cleared and
			// listSize becomes "0". For example, session "p1" with record "P2" is cleared, while
			// "p1" with "P1" is kept. Staff sessions can open any aid.
			if (session.getAttribute("userId") == null && patientAllergyList.size() > 0 && !patientid.equalsIgnoreCase(((PatientAllergy) patientAllergyList.get(0)).getPatientid()))
				patientAllergyList.clear();
			modelAndView.addObject("listSize", String.valueOf(patientAllergyList
					.size()));
			if (patientAllergyList != null && patientAllergyList.size() > 0) {
				// Each id is converted with String.valueOf and looked up separately, and the first
				// hit's name is copied into the record; a lookup with no result leaves that name
				// unset.
				for (int i = 0; i < patientAllergyList.size(); i++) {
					PatientAllergy patientAllergy = (PatientAllergy) patientAllergyList
							.get(i);
					List allergytypeList = doctorManager
							.getAllergyTypeListById(String
									.valueOf(patientAllergy.getAllergytypeid()));
					if (allergytypeList != null && allergytypeList.size() > 0) {
						AllergyType allergyType = (AllergyType) allergytypeList
								.get(0);
						patientAllergy.setAllergytypename(allergyType
								.getAllergytypename());
					}
					List allergysubtypeList = doctorManager
							.getAllergySubTypeListById(String
									.valueOf(patientAllergy
											.getAllergysubtypeid()));
					if (allergysubtypeList != null
							&& allergysubtypeList.size() > 0) {
						AllergySubType allergySubType = (AllergySubType) allergysubtypeList
								.get(0);
						patientAllergy.setAllergysubtypename(allergySubType
								.getAllergysubtypename());
					}
					List allergylocationList = doctorManager
							.getAllergyLocationListById(String
									.valueOf(patientAllergy
											.getAllergylocationid()));
					if (allergylocationList != null
							&& allergylocationList.size() > 0) {
						AllergyLocation allergyLocation = (AllergyLocation) allergylocationList
								.get(0);
						patientAllergy.setAllergylocationname(allergyLocation
								.getAllergylocationname());
					}
					List allergyreactionList = doctorManager
							.getAllergyReactionListById(String
									.valueOf(patientAllergy
											.getAllergyreactionid()));
					if (allergyreactionList != null
							&& allergyreactionList.size() > 0) {
						AllergyReaction allergyReaction = (AllergyReaction) allergyreactionList
								.get(0);
						patientAllergy.setAllergyreactionname(allergyReaction
								.getAllergyreactionname());
					}
					List allergyservertityList = doctorManager
							.getAllergySeverityListById(String
									.valueOf(patientAllergy
											.getAllergyseverityid()));
					if (allergyservertityList != null
							&& allergyservertityList.size() > 0) {
						AllergySeverity allergySeverity = (AllergySeverity) allergyservertityList
								.get(0);
						patientAllergy.setAllergyseverityname(allergySeverity
								.getAllergyseverityname());
					}
				}
			}
			// The possibly cleared list is added with roleid so the view can show or hide parts by
			// role.
			modelAndView.addObject("patientAllergyList", patientAllergyList);
			modelAndView.setViewName("allergiesdetails");
			modelAndView.addObject("roleid", roleid);
		} else {
			modelAndView.setViewName("index");

		}

		return modelAndView;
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

	/**
	 * Sets the doctor manager.
	 * 
	 * @param doctorManager
	 *            the new doctor manager
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
