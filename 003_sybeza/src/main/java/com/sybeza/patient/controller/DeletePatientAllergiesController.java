/*
 * Deletes one allergy record for a logged-in user and redirects back to that patient's allergy
 * list. The record is found by the "aid" parameter and removed only when
 * ControllerHelper.isRecordOf accepts its patient and practice ids against the "pid" parameter and
 * the session's "practiceId". Deleted or not, the same redirect follows, so a refused or unknown
 * id fails silently. Without a session user the request goes to login.html.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.PatientAllergy;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeletePatientAllergiesController extends SimpleFormController {
	
	private PatientManager patientManager;
	
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
        String userid = (String)session.getAttribute("userId");
        String roleid = (String)session.getAttribute("roleId");
        String redirectPath = null;
        if(userid != null){
        	
        	String patientid = request.getParameter("pid");
        	String allergyid = request.getParameter("aid");
        	List patientAllergyList = patientManager.getPatientAllergyListById(allergyid);
        	if(patientAllergyList != null && patientAllergyList.size() > 0){
        		PatientAllergy patientAllergy = (PatientAllergy) patientAllergyList.get(0);
        		// Only the first record returned for the id is considered.
        		if(ControllerHelper.isRecordOf(patientAllergy.getPatientid(), patientAllergy.getPracticeid(), patientid, (String)session.getAttribute("practiceId")))
        			patientManager.deletePatientAllergy(patientAllergy);
        	}
        	// The "pid" parameter is appended as given; when it is absent the text "null" appears.
        	redirectPath = new StringBuffer().append("patientallergies.html?pid=").append(patientid).toString();
        }
        else{
        	redirectPath = "login.html";
        }
		return new ModelAndView(new RedirectView(redirectPath));
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

}
