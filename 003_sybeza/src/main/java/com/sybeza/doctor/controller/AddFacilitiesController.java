/*
 * Runs a Spring form that adds a facility to the current practice and gives the new facility a
 * default weekly schedule. referenceData lists the practices of the logged-in user. onSubmit saves
 * a Facilities record, reads back the last facilities id, and saves one Schedule per day for it.
 * Session values are read afresh in each method. onSubmit has no request parameter, so it gets the
 * request from RequestContextHolder.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Facilities;
import com.sybeza.doctor.bean.Schedule;
import com.sybeza.doctor.command.FacilitiesCommand;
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
 * Controller class to Add Facilities of doctor
 * 
 * 
 */
public class AddFacilitiesController extends SimpleFormController {  

  private DoctorManager doctorManager;
  
  HttpSession session = null;
  String loginuserid = null;
  String roleid = null;
  String practiceid = null;
  
  protected Object formBackingObject(HttpServletRequest request) throws Exception{
	  FacilitiesCommand facilitiesCommand = new FacilitiesCommand();
	  ModelAndView modelAndView = new ModelAndView();
	  HttpSession session = request.getSession();
	  String loginuserid = (String)session.getAttribute("userId");

	  if(loginuserid != null){
		  modelAndView.setViewName("addfecilities");
	  }else{
		  modelAndView.setViewName("index");
	  }
	  return facilitiesCommand;
  }
  
  protected Map referenceData(HttpServletRequest request) throws Exception {

    Map dataMap = new HashMap();
    HttpSession session = request.getSession();
    String loginuserid = (String)session.getAttribute("userId");
    String roleid = (String)session.getAttribute("roleId");
    // With no logged-in user the map is returned empty.
    if(loginuserid != null){
    	List practiceList = doctorManager.getPracticeListByUserId(loginuserid);
    	dataMap.put("practiceList", practiceList);
    	dataMap.put("roleid", roleid);
    }
    
    return dataMap;
}

 public ModelAndView onSubmit(Object command) throws ServletException {
	 
	 FacilitiesCommand facilitiesCommand = (FacilitiesCommand) command;
	 Facilities facilities = new Facilities();
	 String redirectPath = null;
	 HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	 HttpSession session = request.getSession();
	 String loginuserid = (String)session.getAttribute("userId");
	 String practiceid = (String)session.getAttribute("practiceId");
	 
	 // userId and practiceId are both required. If either is missing, nothing is saved and the
	 // user goes to login.html.
	 if(loginuserid != null && practiceid != null){

		 facilities.setFacilitiesname(facilitiesCommand.getFacilitiesname());
		 // A non-numeric practiceId throws NumberFormatException here, before any save.
		 facilities.setPracticeid(Integer.parseInt(practiceid));
		 facilities.setAddress(facilitiesCommand.getAddress());
		 facilities.setPhone(facilitiesCommand.getPhone());
		 facilities.setFax(facilitiesCommand.getFax());
		 // Every facility created here starts with status 1.
		 facilities.setStatus(1);

		//save facilities
		 this.doctorManager.saveFacilities(facilities);
		 
		 // create a default schedule for each day of the week
		 String facilitiesid = this.doctorManager.getLastFacilitiesId();
		 // The new facility's id is read back with getLastFacilitiesId, not taken from the save
		 // call. A null result skips schedule creation, but the redirect to the facilities list
		 // still happens.
		 if(facilitiesid != null)
		 {
			 // Day ids run from 1 to 7, one Schedule each. Every day opens at "08:00 AM", closes
			 // at "05:00 PM", and has both status flags set to 0.
			 for(int i = 1; i <= 7; i++)
			 {
				 Schedule schedule= new Schedule();
				 // Parsed on each pass. A non-numeric id throws NumberFormatException here, after
				 // the facility row is already saved.
				 schedule.setFacilitiesid(Integer.parseInt(facilitiesid));
				 schedule.setDayid(i);
				 schedule.setStarttime("08:00 AM");
				 schedule.setEndtime("05:00 PM");
				 schedule.setStatusclose(0);
				 schedule.setStatusopen(0);
				 this.doctorManager.saveSchedule(schedule);
			 }
		 }
		 
		redirectPath = "viewfacilities.html";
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
