/*
 * Deletes a user, named by the "docid" parameter, as two records: the doctor row and its
 * doctor-information row. It then redirects to the user list; without a logged-in "userId" it
 * redirects to login.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeleteUsesController extends SimpleFormController{
		  private DoctorManager doctorManager;	

		  public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  		ModelAndView modelAndView = new ModelAndView();
			    HttpSession session = request.getSession();
			    String redirectPath = null;
			    
			    String loginuserid = (String)session.getAttribute("userId");
			  
			    if (loginuserid != null){
			    	String userid = request.getParameter("docid");
			    	List doctorList = doctorManager.getDoctorListById(userid);
			    	List doctorInfoList = doctorManager.getDoctorInfoListById(userid);
			    	// Both lists must be non-empty, and the information row's practice id, as a
			    	// string, must equal the session's "practiceId" (e.g. 5 equals "5"). If any
			    	// check fails, nothing is deleted and the redirect still goes to
			    	// viewalluser.html.
			    	if(doctorList != null && doctorList.size() > 0 && doctorInfoList != null && doctorInfoList.size() > 0 && String.valueOf(((DoctorInformation)doctorInfoList.get(0)).getPracticeid()).equals(session.getAttribute("practiceId"))){
			    		Doctor doctor = (Doctor)doctorList.get(0);
			    		DoctorInformation doctorInformation = (DoctorInformation)doctorInfoList.get(0);
			    		// The doctor row is removed first, then its information row.
			    		doctorManager.deleteDoctor(doctor);
			    		doctorManager.deleteDoctorInformation(doctorInformation);
			    	}
					redirectPath = "viewalluser.html";
			    }else{
			    		redirectPath = "login.html";		
					}
					
					return new ModelAndView(new RedirectView(redirectPath));
	  	
			

			}
		 
		 	
		  
		 	
		  public void setDoctorManager(DoctorManager riManager) {
			        this.doctorManager = riManager;
			}
	  

	
}
