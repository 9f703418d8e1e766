/*
 * Shows the details of one advance directive, chosen by the advid parameter, together with the
 * patient header. handleRequest is overridden, so SimpleFormController's form workflow is
 * bypassed. A session userId allows any pid. Without one, the patientUid session attribute serves
 * as both login and patient id, and the directive list is emptied when it belongs to another
 * patient. With neither attribute, the index view is returned.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAdvanceDirective;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * This class handles for view individual patient advance directive details page.
 * 
 * 
 */
public class AdvDirectiveDetailsController extends SimpleFormController {

	private PatientManager patientManager = null;

	public AdvDirectiveDetailsController() {
	}

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = null;
		// When there is no userId, patientid is fixed to patientUid here, so the pid parameter
		// below is read only for sessions that have a userId.
		if(userid == null) {
			userid = (String) session.getAttribute("patientUid");
			patientid = userid;
		}
		
		if(userid != null) {
			if(patientid == null) {
				patientid = request.getParameter("pid");
			}
			List patientList = patientManager.getPatientListById(patientid);
			if(patientList != null && patientList.size()>0) {
				Patient patient = (Patient)patientList.get(0);
				modelAndView.addObject("pid", patient.getPatientid());
				modelAndView.addObject("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
				String age = ControllerHelper.getAge(patient.getDob());
				modelAndView.addObject("age", age);
				modelAndView.addObject("dob", patient.getDob());
			}
			String advdirectiveid = request.getParameter("advid");
			modelAndView.addObject("advid", advdirectiveid);
			List advDirectiveList = patientManager.getPatientAdvanceDirectiveListById(advdirectiveid);
			// Only for sessions without a userId, the list is cleared when the first directive's
			// patient id differs from the session patient, ignoring case, so the view then shows
			// listSize 0.
			if(session.getAttribute("userId") == null && advDirectiveList.size() > 0 && !patientid.equalsIgnoreCase(((PatientAdvanceDirective)advDirectiveList.get(0)).getPatientid()))
				advDirectiveList.clear();
			modelAndView.addObject("listSize", String.valueOf(advDirectiveList.size()));
			modelAndView.addObject("advDirectiveList", advDirectiveList);
			modelAndView.setViewName("advdirecdetails");
			modelAndView.addObject("roleid", roleid);
		} else {
			modelAndView.setViewName("index");
		}
		return modelAndView;
	}
	
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
