/*
 * Deletes one advance directive for a logged-in user, then redirects to that patient's directive
 * list. The record is found by the "advid" parameter and is removed only if
 * ControllerHelper.isRecordOf accepts its patient and practice ids against the "pid" parameter and
 * the session's "practiceId". The redirect is the same whether or not anything was deleted, so a
 * refused or unknown id gives no error. Requests without a session user go to login.html.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.PatientAdvanceDirective;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeletePatientAdvDirectiveController extends SimpleFormController {
	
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
        	String advdirectiveid = request.getParameter("advid");
        	List advdirectiveList = patientManager.getPatientAdvanceDirectiveListById(advdirectiveid);
        	if(advdirectiveList != null && advdirectiveList.size() > 0){
        		PatientAdvanceDirective advanceDirective = (PatientAdvanceDirective) advdirectiveList.get(0);
        		// Only the first matching record is checked and deleted.
        		if(ControllerHelper.isRecordOf(advanceDirective.getPatientid(), advanceDirective.getPracticeid(), patientid, (String)session.getAttribute("practiceId")))
        			patientManager.deletePatientAdvanceDirective(advanceDirective);
        	}
        	// A missing "pid" still produces this redirect, with "null" appended as the id.
        	redirectPath = new StringBuffer().append("patientadvdirective.html?pid=").append(patientid).toString();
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
