/*
 * Deletes one allergy reaction for a logged-in administrator and redirects to the allergy reaction
 * list. Overriding handleRequest bypasses SimpleFormController's form workflow entirely. The id is
 * read from the arid parameter and looked up through DoctorManager, and the first matching record
 * is deleted. A session without adminUid is redirected to admin login.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * This is DeleteAllergyReaction Controller. This class extends SimpleFormController class.
 * This class deletes an allergy reaction and redirects to the allergy reaction list.
 * 
 */
public class DeleteAllergyReactionController extends SimpleFormController 
{	
	private DoctorManager doctorManager;
	/**
	 * This method is used to handle the request
	 * @param request
	 * @param response
	 * @return ModelAndView
	 
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ModelAndView mv = new ModelAndView();
		HttpSession session= request.getSession();	
		String redirectUrl = null;  
        
        String loginuserid= (String) session.getAttribute("adminUid");
               
        if(loginuserid != null)
        {	        
	        // For example, arid=7 fetches records for "7". Without arid, null goes to the lookup.
	        String allergyreactionid = request.getParameter("arid");
	        List allergyreactionList = doctorManager.getAllergyReactionListById(allergyreactionid);         
	        // An empty or null result skips the delete, and the list page is shown either way.
	        if(allergyreactionList != null && allergyreactionList.size()>0)
	        {
	        	AllergyReaction allergyReaction = (AllergyReaction)allergyreactionList.get(0);
	        	doctorManager.deleteAllergyReaction(allergyReaction);
	        }
	        redirectUrl = "viewallergyreaction.html";
        }
        else
        {
        	redirectUrl = "adminlogin.html";
        }		        
		// Both branches redirect, so this handler never renders a view itself.
		return new ModelAndView(new RedirectView(redirectUrl));		
	}				
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
