/*
 * Handles patient sign-in. Showing the form clears any patient login from the session. Submitting
 * checks the id and password through PatientManager; on success a fresh session is created holding
 * patientUid and role "5", and the browser goes to the patient home page. Missing fields or a
 * failed check redirect back to the login page with mode=error.
 */
package com.sybeza.patient.controller;

import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PatientCommand;
import com.sybeza.patient.service.PatientManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class PatientLoginController extends SimpleFormController {

	private PatientManager patientManager;
        
       
        HttpSession session = null;
        
	
	
	/**
	 * Each time the login form is shown, patientUid is removed, so opening the page ends an
	 * existing patient login in that session.
	 */
	protected Object formBackingObject(HttpServletRequest	request) throws Exception { 
		PatientCommand patientCommand = new PatientCommand();

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("patientlogin");
		
		HttpSession session = request.getSession();
		session.setAttribute("patientUid", null);
		return patientCommand; 
	 }
	
			
       
        
        /**
         * onSubmit gets only the bound command, so the session is reached through Spring's request
         * context below.
         */
        public ModelAndView onSubmit(Object command)  throws ServletException{
		
		PatientCommand patientCommand = (PatientCommand)command;

		Patient patient = new Patient();
		
                String redirectPath = null;
		String uid = patientCommand.getPatientid();
                String password = patientCommand.getPassword();
		
               
                // Both fields must be bound; a missing one is treated the same as a wrong
                // password.
                if(uid!=null && password !=null)
                {
                    patient.setPatientid(uid);
                    patient.setPassword(password);
                  
                    // PatientManager decides validity from the id and password set on this
                    // Patient.
                    boolean validUser = patientManager.checkPatientLogin(patient);
                   
                    if(validUser)
                    {
                        // RequestContextHolder returns the request bound to the current thread by
                        // Spring's dispatcher.
                        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
                        // Invalidating first drops every earlier attribute, including a staff
                        // userId, so the other controllers treat the new session as a patient
                        // login.
                        HttpSession session = request.getSession(false);
                        if(session != null)
                            session.invalidate();
                        session = request.getSession(true);
                        session.setAttribute("patientUid", uid);
                        // Role "5" is what PatientHomeController checks to skip the provider
                        // access log.
                        session.setAttribute("roleId", "5");
                        
                        redirectPath = "patienthome.html";
                    
                    }
                    else
                    {
                         // A failed check and missing fields lead to the same error redirect, so
                         // the page cannot tell which case occurred.
                         redirectPath = "patientlogin.html?mode=error";
                    }
                }
                else
                {
                    redirectPath = "patientlogin.html?mode=error";
                }
			
		return new ModelAndView(new RedirectView(redirectPath));
	}
        
       
	public void setPatientManager(PatientManager patientManager) {
            this.patientManager = patientManager;
	}
}
