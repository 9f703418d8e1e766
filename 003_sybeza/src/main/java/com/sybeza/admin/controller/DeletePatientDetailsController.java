/*
 * Deletes one patient for a logged-in admin and then redirects to the page listing all patients.
 * If the session holds no "adminUid", it redirects to the admin login page instead. The "pid"
 * parameter is resolved through PatientManager, and only the first patient in the returned list is
 * deleted.
 */
package com.sybeza.admin.controller;

import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeletePatientDetailsController extends SimpleFormController {

	private PatientManager patientManager;
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String redirectPath = null;

		String userid = (String) session.getAttribute("adminUid");
		String roleid = (String) session.getAttribute("roleId");
		if (userid != null) {
			// The id goes to the lookup as given; a null or empty result list skips the delete,
			// and the redirect still goes to the patient list.
			String patientid = request.getParameter("pid");
			
			List pList = patientManager.getPatientListById(patientid);
			if(pList!=null && pList.size()>0){
			Patient patient = (Patient) pList.get(0);		
		    patientManager.deletePatient(patient);						
		    
			List patientList = patientManager.getPatientList();
			modelAndView.addObject("roleid", roleid);
			modelAndView.addObject("patientList", patientList);
			}
			redirectPath = "viewallpatient.html";

		} else {
			redirectPath = "adminlogin.html";
		}

		// Only the redirect is returned, so the next page loads its own data with a fresh request.
		return new ModelAndView(new RedirectView(redirectPath));

	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

}
