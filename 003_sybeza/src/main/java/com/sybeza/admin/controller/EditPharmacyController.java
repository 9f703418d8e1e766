/*
 * Lets a logged-in administrator rename a pharmacy. formBackingObject copies the name of the
 * pharmacy given by the pid parameter into a PharmacyCommand and saves that id in the session as
 * editPharmacyId. onSubmit gets the current request's session from RequestContextHolder, reads the
 * id back, updates the pharmacy and redirects to the pharmacy list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Pharmacy;
import com.sybeza.doctor.command.PharmacyCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * @desc contoller class : EditPharmacyController Is used to update the pharmacy details.
 * 
 * 
 */
public class EditPharmacyController extends SimpleFormController{
	private DoctorManager doctorManager;
	/*For login and pharmacy details*/
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	String pharmacyid=null;
	
	protected Object formBackingObject(HttpServletRequest req) throws Exception {
		
		PharmacyCommand command=new PharmacyCommand();
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = req.getSession();
		String loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		
		
		/* For view particular pharmacy details */
     if( (loginuserid!=null) ){
    	 String pharmacyid=req.getParameter("pid");
    	 // Kept in the session because the submit only binds the form fields. Opening another
    	 // pharmacy in the same session overwrites it.
    	 session.setAttribute("editPharmacyId", pharmacyid);
    		
    	        List list=doctorManager.getPharmacyListById(pharmacyid);
    	        if(list!=null){
    	        	// Only the first match is copied; no match leaves the name empty.
    	        	if(list.size()>0){
    	        		Pharmacy pharmacy=(Pharmacy)list.get(0);
        	        	command.setPharmacyname(pharmacy.getPharmacyname());
        	   				}
    	        	
    	        	}
    	        	modelAndView.setViewName("editpharmacy");
     	}
     else{
    	 // Throwing makes Spring render the index view instead of the form.
    	 modelAndView.setViewName("index");
    	 throw new ModelAndViewDefiningException(modelAndView);
     }
		
	    return command;
		}
	

/* To process the submitted data and redirect to the list of pharmacies */

public ModelAndView onSubmit(Object command) throws ServletException {
	 PharmacyCommand command1= (PharmacyCommand)command;
	 Pharmacy pharmacy=new Pharmacy();
	 String view = null;
	 // onSubmit receives no request, so the session is taken from the request that Spring binds to
	 // the current thread.
	 HttpSession session=((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	 String loginuserid=(String)session.getAttribute("adminUid");
	 String pharmacyid=(String)session.getAttribute("editPharmacyId");
	 
	 /*Set object for update pharmacy information */
	 if(loginuserid!=null){
		 // Integer.parseInt throws NumberFormatException when editPharmacyId is missing or not
		 // numeric, for example when no edit form was opened in this session.
		 pharmacy.setPharmacyid(Integer.parseInt(pharmacyid));
		 pharmacy.setPharmacyname(command1.getPharmacyname());
		 doctorManager.updatePharmacy(pharmacy);
		view="viewpharmacy.html";
		
	 }
	 else
		 view="adminlogin.html";
	 
	 // Redirects to the pharmacy list after the update, or to the admin login page.
	 return new ModelAndView(new RedirectView(view));
	}

public void setDoctorManager(DoctorManager doctorManager){
	this.doctorManager=doctorManager;
}

}
