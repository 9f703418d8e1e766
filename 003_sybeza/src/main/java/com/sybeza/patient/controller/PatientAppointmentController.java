/*
 * Lists one patient's appointments on the patientappointment view. The viewer is resolved from the
 * session: staff (userId) choose the patient through the pid parameter, a patient session (only
 * patientUid) sees its own appointments, and a session with neither goes to index. Patient header
 * details are added when the patient exists. The appointment list comes straight from
 * DoctorManager without further processing.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * The Class PatientAppointmentController.
 */
public class PatientAppointmentController extends SimpleFormController {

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
		// With no staff userId, patientUid stands in for both the viewer and the patient, so pid
		// is ignored for patient logins.
		if (userid == null) {
			patientid = userid = (String) session.getAttribute("patientUid");

		}
		if (userid != null) {
			if (patientid == null) {
				patientid = request.getParameter("pid");
			}
			List patientList = patientManager.getPatientListById(patientid);
			// Only the first patient found supplies the header; pname is first and last name
			// joined by a space.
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
			modelAndView.setViewName("patientappointment");
			// The new empty list is replaced at once by the manager's result, so whatever that
			// call returns is what the view receives.
			List patientAppoList = new ArrayList();
			patientAppoList = doctorManager
					.getAppointmentListByPatientId(patientid);
			modelAndView.addObject("roleid", roleid);
			modelAndView.addObject("patientAppoList", patientAppoList);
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
