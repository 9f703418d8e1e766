/*
 * Prepares the patientdocument view for one patient. It adds header details, the patient's
 * appointments and their signed documents, each with shortened comments, a document type name and
 * a provider name. Staff sessions (userId) choose the patient through pid, patient sessions (only
 * patientUid) see their own documents, and a session with neither is sent to index.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.bean.DocumentType;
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
 * The Class PatientDocumentController.
 */
public class PatientDocumentController extends SimpleFormController {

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
		// Without a staff userId, patientUid supplies both the viewer and the patient, so a
		// patient login never uses pid.
		if (userid == null) {
			patientid = userid = (String) session.getAttribute("patientUid");

		}
		if (userid != null) {
			if (patientid == null) {
				patientid = request.getParameter("pid");
			}
			List patientList = patientManager.getPatientListById(patientid);
			// Header values come from the first patient found; pname is first and last name joined
			// by a space.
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
			modelAndView.setViewName("patientdocument");
			// The empty list is replaced by the manager's result, which goes to the view as
			// returned.
			List patientAppoList = new ArrayList();
			patientAppoList = doctorManager
					.getAppointmentListByPatientId(patientid);
			modelAndView.addObject("roleid", roleid);
			modelAndView.addObject("patientAppoList", patientAppoList);
			
			// The Document objects in this list are changed in place below before the list goes to
			// the view.
			List documentList = doctorManager.getSingedDocumentListByPatientId(patientid);
			
			if(documentList != null && documentList.size()>0){
				for(int i=0; i<documentList.size(); i++){
					Document document = (Document) documentList.get(i);
					
					// Comments longer than 20 characters are cut to the first 20, so a
					// 35-character note keeps characters 0 to 19; shorter ones stay as they are.
					if (document.getComments().length() > 20) {
						document.setComments(document.getComments().substring(
								0, 20));
					}

					// The type id is turned into a string with String.valueOf, and the first type
					// found supplies documenttypename; no match leaves it unset.
					List documenttypeList = doctorManager
							.getDocumentTypeListById(String.valueOf(document.getDocumenttypeid()));
					if(documenttypeList != null && documenttypeList.size()>0){
						DocumentType documentType = (DocumentType) documenttypeList.get(0);
						document.setDocumenttypename(documentType.getDocumenttypename());
					}
					// The provider id is passed as is, and the first doctor found gives
					// providername as first name, space, last name, e.g. "A B".
					List doctorList = doctorManager
					.getDoctorListById(document.getProviderid());
					if (doctorList != null && doctorList.size() > 0) {
						Doctor doctor = (Doctor) doctorList.get(0);
						document.setProvidername((new StringBuffer(String
								.valueOf(doctor.getFname()))).append(" ")
								.append(doctor.getLname()).toString());
					}
				}
			}
			modelAndView.addObject("documentList",documentList);
		} else {
			modelAndView.setViewName("index");

		}

		return modelAndView;
	}

	/**
	 * Sets the patient manager.
	 * 
	 * @param patientManager
	 *            the patient manager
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
