/*
 * Deletes one allergy location for a logged-in administrator and redirects to the allergy location
 * list. handleRequest is overridden, so none of SimpleFormController's form binding runs. The id
 * comes from the alid request parameter and is looked up through DoctorManager, and the first
 * record found is deleted. Without adminUid in the session, the request is redirected to admin
 * login.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * This is DeleteAllergyLocation Controller. This class extends SimpleFormController class.
 * This class deletes an allergy location and redirects to the allergy location list.
 * 
 */
public class DeleteAllergyLocationController extends SimpleFormController 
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
	        // For example, alid=5 looks up id "5". A missing alid passes null to the lookup.
	        String allergylocationid = request.getParameter("alid");
	        List allergylocationList = doctorManager.getAllergyLocationListById(allergylocationid);         
	        // When no record matches, nothing is deleted but the redirect to the list still
	        // happens.
	        if(allergylocationList != null && allergylocationList.size()>0)
	        {
	        	AllergyLocation allergyLocation = (AllergyLocation)allergylocationList.get(0);
	        	doctorManager.deleteAllergyLocation(allergyLocation);
	        }
	        redirectUrl = "viewallergylocation.html";
        }
        else
        {
        	// Only the session check guards the delete; the id itself is not checked further.
        	redirectUrl = "adminlogin.html";
        }		        
		return new ModelAndView(new RedirectView(redirectUrl));		
	}				
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
