/*
 * Lets a logged-in doctor create another user in their own practice and emails that user their
 * login details. onSubmit takes the first practice found for the logged-in user and builds a
 * unique user id from the new user's name. It makes a random password with
 * ControllerHelper.randamText(6). It then saves a Doctor with role "2" and a DoctorInformation
 * that links speciality, edit level and practice. Last, it sends an HTML message holding the
 * practice name, user id and password. referenceData supplies the edit level list and roleid for
 * the form.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.common.Encode;
import com.sybeza.common.MailSending;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller class to add users to the practice by doctor
 * 
 * 
 */
public class AddUserController extends SimpleFormController {  

  private DoctorManager doctorManager;
  
  HttpSession session = null;
  String loginuserid = null;
  String roleid = null;

  protected Object formBackingObject(HttpServletRequest request) throws Exception{
	  DoctorCommand doctorCommand = new DoctorCommand();
	  
	  ModelAndView modelAndView = new ModelAndView();
	  HttpSession session = request.getSession();
	  String loginuserid = (String)session.getAttribute("userId");
	  String roleid = (String)session.getAttribute("roleId");
	  
	  if(loginuserid != null){
		  modelAndView.setViewName("adduser");
	  }else{
		  modelAndView.setViewName("index");
	  }
	  return doctorCommand;
  }
  
  protected Map referenceData(HttpServletRequest request) throws Exception {

    Map dataMap = new HashMap();
    String loginuserid = (String)request.getSession().getAttribute("userId");
    String roleid = (String)request.getSession().getAttribute("roleId");
    
    // With no logged-in user the map is returned empty.
    if(loginuserid != null){
  	  
  	  List editleveList = doctorManager.getEditLevelList();
  	  dataMap.put("editleveList", editleveList);
      
  	  
      dataMap.put("roleid", roleid);
    }
    
    return dataMap;
}

 public ModelAndView onSubmit(Object command) throws ServletException {
	 DoctorCommand dc = (DoctorCommand) command;
	 Doctor doctor = new Doctor();
	 DoctorInformation doctorInformation = new DoctorInformation();
	 String redirectPath = null;
	 // The one-argument onSubmit has no request, so the session is reached through
	 // RequestContextHolder.
	 String loginuserid = (String)((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession().getAttribute("userId");
	 
	 if(loginuserid != null){
		 
		//Get Practice Information based on User's Login Id
		 List practiceList = this.doctorManager.getPracticeListByUserId(loginuserid);
		 
		 // Only the first practice is used. A null or empty list means no user is created and no
		 // mail is sent, yet the redirect still goes to viewalluser.html.
		 if(practiceList != null && practiceList.size() > 0)
		 {
			 Practice practice = (Practice)practiceList.get(0);
			 
			 int practiceid = practice.getPracticeid();
			 
			 String userid = generateUserid(dc.getFname(), dc.getLname());
			 
			 // The Doctor stores Encode.encodeString of this value. The mail body below recovers
			 // the plain text with Encode.decodeString.
			 String password = ControllerHelper.randamText(6);

			 doctor.setUserid(userid);
			 doctor.setPassword(Encode.encodeString(password));
			 doctor.setFname(dc.getFname());
			 doctor.setLname(dc.getLname());
			 doctor.setEmail(dc.getEmail());
			 // Every user created through this form gets role id "2", whatever the form submits.
			 doctor.setRoleid("2");
			 

			 doctorInformation.setUserid(userid);
			 doctorInformation.setSpecialityid(dc.getSpecialityid());
			 
			 // The speciality name is looked up by id and copied only when a match is found;
			 // otherwise it stays unset on the DoctorInformation.
			 List specialityList = this.doctorManager.getSpecialtyListById(String.valueOf(dc.getSpecialityid()));
			 if(specialityList != null && specialityList.size() > 0)
			 {
				 Specialty specialty = (Specialty) specialityList.get(0);
				 doctorInformation.setSpecialityname(specialty.getSpecialityname());
			 }
			 
			 doctorInformation.setEditlavelid(dc.getEditlavelid());
			 doctorInformation.setPracticeid(practiceid);

			//save doctor
			this.doctorManager.saveDoctor(doctor);
			// Saved right after the Doctor row, and both rows share the generated userid.
			this.doctorManager.saveDoctorInformation(doctorInformation);
			
			// Sending Mail to the new doctor about their login Information
			
			String msgto = doctor.getEmail();
			String msgfrom = "info@clinicmail.example";
			String msgsub = "Congratulation";
			// The HTML body greets the user by first and last name and lists the practice name,
			// the user id and the password decoded from its stored form.
			String msgbody = new StringBuffer()
					.append("<html><body>").append("Hi, ")
					.append(doctor.getFname()).append(" ")
					.append(doctor.getLname())
					.append(
							", Your Account has been created successfully.<br>")
					.append(" Your Practice Id is: ")
					.append(practice.getPracticename())
					.append(" User Id is: ").append(doctor.getUserid())
					.append(" And Password is: ").append(Encode.decodeString(doctor.getPassword()))
					.append("  </body></html>").toString();
			
			// calling utility class for sending mail to new doctor
			MailSending.sendMail(msgto, msgfrom, msgsub, msgbody);
		 }
		 
		redirectPath = "viewalluser.html";
	 }
	 else{
		 redirectPath = "login.html";
	 }
	 
	return new ModelAndView(new RedirectView(redirectPath));
 }
 
 /**
  * Builds the first letter of fname, then lname, then ControllerHelper.randamText(3), so "Ann" and
  * "Lee" with suffix "x7k" give "ALeex7k". While checkUser returns true for the candidate, it
  * calls itself to get a new random suffix. fname is already cut to one letter on those calls, so
  * the prefix stays the same. An empty or one-character fname is used as it is, and a null fname
  * throws NullPointerException.
  */
 private String generateUserid(String fname, String lname)
 {
	 String userid = null;
	 String randNum = ControllerHelper.randamText(3);
	 
	 if(fname.length() > 1)
	 {
		 fname = fname.substring(0, 1);
	 }
	 
	 userid = new StringBuffer().append(fname).append(lname).append(randNum).toString();
	 boolean status = this.doctorManager.checkUser(userid);
	 
	 // user id already taken: try another random suffix
	 if(status)
	 {
		 userid = generateUserid(fname, lname);
	 }
	 return userid;
 }

 public void setDoctorManager(DoctorManager doctorManager) {
	this.doctorManager = doctorManager;
}

}
