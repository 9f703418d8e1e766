/*
 * Lets a logged-in doctor change their password. formBackingObject loads the doctor and the stored
 * password into instance fields. onSubmit compares the entered current password with the decoded
 * stored one, then saves the new password in encoded form, or redirects back with mode=error. The
 * fields carry state between those calls, and handleRequestInternal is synchronized, so one
 * request at a time uses them.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.Encode;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller class to change password by doctor
 * 
 * 
 */
public class ChangePasswordController extends SimpleFormController {  

  private DoctorManager doctorManager;
    
  HttpSession session = null;
  String userid = null;
  String password = null;
  /**
   * Starts as an empty Doctor with no userid and is replaced each time a lookup finds the
   * logged-in doctor.
   */
  Doctor doctor = new Doctor();
  String roleid = null;

  /**
   * Holding the instance lock for the whole request means formBackingObject, referenceData and
   * onSubmit of one request run without another request changing the shared fields in between.
   */
  protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
    return super.handleRequestInternal(request, response);
  }

  protected Object formBackingObject(HttpServletRequest request) throws Exception{
	  DoctorCommand doctorCommand = new DoctorCommand();
	  
	  ModelAndView modelAndView = new ModelAndView();
	  session = request.getSession();
	  userid = (String)session.getAttribute("userId");
	  roleid = (String)session.getAttribute("roleId");
	  
	  if(userid != null){
		List doctorList = this.doctorManager.getDoctorListById(userid);
		// When the lookup finds nothing, doctor and password keep the values left by an earlier
		// request on this instance.
		if(doctorList != null && doctorList.size() > 0)
		{
			doctor = (Doctor) doctorList.get(0);
			password = doctor.getPassword();
		}
		  modelAndView.setViewName("changepassword");
	  }else{
		  modelAndView.setViewName("index");
	  }
	  return doctorCommand;
  }
  
  protected Map referenceData(HttpServletRequest request) throws Exception {

    Map dataMap = new HashMap();
    
    if(userid != null){
      dataMap.put("userid", userid);
      dataMap.put("roleid", roleid);
    }
    
    return dataMap;
}

 public ModelAndView onSubmit(Object command) throws ServletException {
	 DoctorCommand dc = (DoctorCommand) command;
	 String redirectPath = null;

	 if(userid != null){

		 // The entered current password must exactly equal the stored password after
		 // Encode.decodeString. A null entered password throws NullPointerException.
		 if( dc.getPassword().equals(Encode.decodeString(password)))
		 {
			 doctor.setPassword(Encode.encodeString(dc.getNewpassword()));
			 // The update is skipped when the doctor has no userid, for example the initial empty
			 // Doctor. Even then the redirect goes to doctorprofile.html.
			 if(doctor != null && doctor.getUserid() != null)
			 {
				 this.doctorManager.updateDoctor(doctor);
			 }
			 redirectPath = "doctorprofile.html";
		 }
		 else
		 {
			 // A wrong current password changes nothing and sends the user back to the form with
			 // mode=error.
			 redirectPath = "changepassword.html?mode=error";
		 }
		 
	 }
	 else{
		 redirectPath = "login.html";
	 }

	return new ModelAndView(new RedirectView(redirectPath));
 }

 public void setDoctorManager(DoctorManager doctorManager) {
	this.doctorManager = doctorManager;
}
}
