/*
 * Deletes a facility named by the "fid" parameter and then renders the practice's facility list
 * directly, passing the session's role id along for the view. A missing login or a missing "fid"
 * renders the index view instead; no branch uses a redirect.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Facilities;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class DeleteFacilitiesController extends SimpleFormController{
	 	 private DoctorManager doctorManager;	

		  public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  		ModelAndView modelAndView = new ModelAndView();
			    HttpSession session = request.getSession();
			    String userid = (String)session.getAttribute("userId");
			    String roleid = (String)session.getAttribute("roleId");
			    String practiceid = (String)session.getAttribute("practiceId");
					
			    if (userid != null){
			    	String facilitiesid = request.getParameter("fid");
			    	if(facilitiesid != null){
			    		// Only the first row for the id is deleted, with no practice comparison.
			    		// An empty result deletes nothing, but the list is still shown.
			    		List fList = doctorManager.getFacilitiesListById(facilitiesid);
				    	if(fList != null && fList.size() > 0){
				    		Facilities facilities = (Facilities)fList.get(0);
				    		doctorManager.deleteFacilities(facilities);
				    	}
				    	modelAndView.setViewName("viewfacilities");
						// The list is loaded after the delete, so the removed facility no longer
						// appears in it. It is filtered by the session's "practiceId".
						List facilitiesList = doctorManager.getFacilitiesListByPracticeId(practiceid);
					    
					    modelAndView.addObject("roleid", roleid);
					    modelAndView.addObject("facilitiesList", facilitiesList);
			    	}else{
			    		modelAndView.setViewName("index");
			    	}
			    }else{
			    		modelAndView.setViewName("index");		
					}
					
					return modelAndView;
	  	
			

			}
		  
		 
		  
		 	
		  
		 	
		  public void setDoctorManager(DoctorManager riManager) {
			        this.doctorManager = riManager;
			}
	  

}
