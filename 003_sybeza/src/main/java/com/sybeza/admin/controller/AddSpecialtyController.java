/*
 * Lets a logged-in administrator add a specialty by name through Spring's SimpleFormController
 * workflow. formBackingObject returns an empty SpecialtyCommand for the form, or renders the index
 * view when adminUid is missing from the session. onSubmit takes the bound command, copies its
 * name into a new Specialty, saves it via DoctorManager and redirects to the specialty list.
 * onSubmit checks adminUid in the current session on its own and redirects to admin login when it
 * is absent.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.command.SpecialtyCommand;
import com.sybeza.doctor.service.DoctorManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddSpecialtyController extends SimpleFormController {	
	private DoctorManager doctorManager;
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	
	
	/**
	 * The formBackingObject method is used to populate SpecialtyCommand object
	 * @param request HttpServletRequest
	 * @return Object
	 */
	protected Object formBackingObject(HttpServletRequest request)throws Exception {
		ModelAndView mv=new ModelAndView();		
		SpecialtyCommand specialtyCommand= new SpecialtyCommand();
		session= request.getSession();
		loginuserid= (String) session.getAttribute("adminUid");					
		roleid = (String) session.getAttribute("roleId");
		if(loginuserid != null)
        {        		
			mv.setViewName("addspecialty");			
        }
        else
        {
        	mv.setViewName("index");
        	// The thrown ModelAndViewDefiningException carries the index view, which Spring
        	// renders directly, so no command object is returned.
        	throw new ModelAndViewDefiningException(mv);
        }		
		return specialtyCommand;
	}
	
	/**
	 * The onSubmit method is used to save specialty details
	 * @param command Command
	 * @return ModelAndView
	 */
	public ModelAndView onSubmit(Object command) throws ServletException{
		
		SpecialtyCommand specialtyCommand = (SpecialtyCommand)command;
		// The session is reached through RequestContextHolder because this onSubmit overload has
		// no request parameter.
		String loginuserid = (String) currentSession().getAttribute("adminUid");
		Specialty specialty= new Specialty();		
		String redirectUrl = null;		
		if(loginuserid != null)
        {
			specialty.setSpecialityname(specialtyCommand.getSpecialityname());
			// Only the name is copied from the command; an empty name is passed to saveSpecialty
			// unchanged.
			doctorManager.saveSpecialty(specialty);
			redirectUrl = "viewspecialty.html";			       	        			
        }
        else
        {
        	redirectUrl = "adminlogin.html";
        }		
		// A redirect after the save keeps a page refresh from re-posting the form.
		return new ModelAndView(new RedirectView(redirectUrl));
	}
	private HttpSession currentSession() {
		// getSession() creates a session when none exists, so the caller always gets one.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
