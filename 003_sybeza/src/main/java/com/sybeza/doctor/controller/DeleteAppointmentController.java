/*
 * Deletes one appointment for a logged-in user, named by the "appid" request parameter, and
 * redirects to the schedule. Without a "userId" session attribute it redirects to login instead.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Appointment;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeleteAppointmentController extends SimpleFormController{
		  private DoctorManager doctorManager;	

		  public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  		ModelAndView modelAndView = new ModelAndView();
			    HttpSession session = request.getSession();
			    String redirectPath = null;
			    
			    String loginuserid = (String)session.getAttribute("userId");
			    String practiceid = (String)session.getAttribute("practiceId");
			  
			    if (loginuserid != null){
			    	String appointmentid = request.getParameter("appid");
			    	// Only the first row returned for the id is used. It is deleted only if its
			    	// practice id, as a string, equals the session's "practiceId", e.g. 12 matches
			    	// "12". A null session value, an empty result or a mismatch skips the delete
			    	// without error, but the redirect to the schedule still happens.
			    	List appointmentList = doctorManager.getAppointmentListById(appointmentid);
			    	if(appointmentList != null && appointmentList.size() > 0 && String.valueOf(((Appointment)appointmentList.get(0)).getPracticeid()).equals(practiceid)){
			    		Appointment appointment = (Appointment)appointmentList.get(0);
			    		doctorManager.deleteAppointment(appointment);
			    	}
					redirectPath = "doctorschedule.html";
			    }else{
			    		redirectPath = "login.html";		
					}
					
					return new ModelAndView(new RedirectView(redirectPath));
	  	
			

			}
		  
		 	
		  
		 	
		  public void setDoctorManager(DoctorManager riManager) {
			        this.doctorManager = riManager;
			}
	  

	
}
