/*
 * Final signup confirmation step. referenceData shows the pending user id and practice name taken
 * from the session beans "doc" and "docInfo". onSubmit fills in those beans with the encoded
 * password, audit fields and a newly numbered practice, then redirects to payment. The session
 * carries everything between steps: this controller reads beans an earlier step stored and writes
 * back "doc", "docInfo" and a new "prac" for the payment page.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.common.Encode;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class ConfirmSignupController extends SimpleFormController{
	 private DoctorManager doctorManager;
	 HttpSession session;
	 Doctor doctor=new Doctor();
	 DoctorInformation doctorInformation = new DoctorInformation();
	 
	 /**
	  * Returns a new, empty DoctorCommand as the form object, so the password field starts blank.
	  * It also copies the session and its doc and docInfo beans into the controller's fields.
	  */
	 protected Object formBackingObject(HttpServletRequest request) throws Exception {
			DoctorCommand doctorCommand = new DoctorCommand();
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("confirmsignup");
			session = request.getSession();
			doctor = (Doctor)session.getAttribute("doc");
			doctorInformation = (DoctorInformation)session.getAttribute("docInfo");
			return doctorCommand;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		HttpSession session = request.getSession();
		Doctor doctor = (Doctor)session.getAttribute("doc");
		DoctorInformation doctorInformation = (DoctorInformation)session.getAttribute("docInfo");
		// Both beans must be present for either value to be shown; otherwise the view gets an
		// empty map.
		if(doctor != null && doctorInformation != null){
			String userid = doctor.getUserid();
			String pracName = doctorInformation.getPracticename();
			dataMap.put("uid", userid);
			dataMap.put("pname", pracName);
		}
		return dataMap;
	 }
	
	 	
	 
	 public ModelAndView onSubmit(Object command)throws ServletException {
			DoctorCommand doctorCommand = (DoctorCommand) command;
			HttpSession session = ((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
			Doctor doctor = (Doctor)session.getAttribute("doc");
			DoctorInformation doctorInformation = (DoctorInformation)session.getAttribute("docInfo");
			String redirectPath = null;
			String practiceid = null;
			// The new practice id is the current maximum plus one: a maximum of "41" gives 42.
			// When there are no practices at all, null falls back to "0" and so gives 1.
			practiceid = doctorManager.getMaxPracticeId();
			if(practiceid == null){
				practiceid = "0";
			}
			// Expects the session to still hold doc and docInfo from the earlier step. The doctor
			// is recorded as its own creator.
			doctor.setPassword(Encode.encodeString(doctorCommand.getPassword()));
			doctor.setCreatedby(doctor.getUserid());
			doctor.setCreationdate(ControllerHelper.getDateTime());
			
			doctorInformation.setPracticeid(Integer.parseInt(practiceid)+1);
			
			Practice practice = new Practice();
			practice.setPracticeid(Integer.parseInt(practiceid)+1);
			practice.setPracticename(doctorInformation.getPracticename());
			// The title is the first name plus " Practice", e.g. "Ann Practice"; a null first name
			// gives "null Practice".
			practice.setPracticetitle(new StringBuffer(String.valueOf(doctor.getFname())).append(" Practice").toString());
			practice.setPhone(doctor.getPhone());
			practice.setTimezone(0);
			practice.setUserid(doctor.getUserid());
			
			// Nothing is stored through doctorManager here; the completed beans reach the payment
			// step only through these session attributes.
			session.setAttribute("doc",doctor);
			session.setAttribute("docInfo",doctorInformation);
			session.setAttribute("prac",practice);
			
			redirectPath = "doctorpayment.html";

			return new ModelAndView(new RedirectView(redirectPath));

		}
	 
	 
	 
	 public void setDoctorManager(DoctorManager doctorManager) {
			this.doctorManager = doctorManager;
	 }  

}
