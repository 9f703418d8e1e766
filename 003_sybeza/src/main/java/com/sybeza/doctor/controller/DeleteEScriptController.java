/*
 * Deletes one e-script named by the "sid" request parameter when a "userId" is in the session,
 * then redirects to the e-script list; otherwise it redirects to login.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeleteEScriptController extends SimpleFormController{
		 private DoctorManager doctorManager;	

		  public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  		ModelAndView modelAndView = new ModelAndView();
			    HttpSession session = request.getSession();
			    String redirectPath = null;
			    
			    String loginuserid = (String)session.getAttribute("userId");
			  
			    if (loginuserid != null){
			    	String scriptid = request.getParameter("sid");
			    	// No practice comparison is made here: the first row found for the id is
			    	// deleted as soon as the user is logged in. An empty or null result deletes
			    	// nothing but still redirects to viewescript.html.
			    	List scriptList = doctorManager.getEScriptListById(scriptid);
			    	if(scriptList != null && scriptList.size() > 0){
			    		EScript script = (EScript)scriptList.get(0);
			    		doctorManager.deleteEScript(script);
			    	}
					redirectPath = "viewescript.html";
			    }else{
			    		redirectPath = "login.html";		
					}
					
					return new ModelAndView(new RedirectView(redirectPath));
	  	
			

			}
		 
		 	
		  
		 	
		  public void setDoctorManager(DoctorManager riManager) {
			        this.doctorManager = riManager;
			}
	  

	
}
