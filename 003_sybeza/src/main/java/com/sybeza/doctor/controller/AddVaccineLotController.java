/*
 * Runs a Spring form that adds a vaccine lot to the logged-in user's practice. The four-argument
 * onSubmit takes userId from the request's session and passes it to the private onSubmit. That
 * method finds the practice id from the user's first DoctorInformation and saves a VaccineLot
 * stamped with its creator and creation time. referenceData supplies the vaccine type list and
 * roleid.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.VaccineLot;
import com.sybeza.doctor.command.VaccineLotCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller class to add vaccine lot in the practice by doctor
 * 
 * 
 */
public class AddVaccineLotController extends SimpleFormController {  

  private DoctorManager doctorManager;
  
  HttpSession session = null;
  String loginuserid = null;
  String roleid = null;

  protected Object formBackingObject(HttpServletRequest request) throws Exception{
	  VaccineLotCommand vaccineLotCommand = new VaccineLotCommand();
	  
	  ModelAndView modelAndView = new ModelAndView();
	  HttpSession session = request.getSession();
	  String loginuserid = (String)session.getAttribute("userId");
	  
	  if(loginuserid != null){
		  modelAndView.setViewName("addvaccinelot");
	  }else{
		  modelAndView.setViewName("index");
	  }
	  return vaccineLotCommand;
  }
  
  protected Map referenceData(HttpServletRequest request) throws Exception {

    Map dataMap = new HashMap();
    HttpSession session = request.getSession();
    String loginuserid = (String)session.getAttribute("userId");
    String roleid = (String)session.getAttribute("roleId");
    
    // With no logged-in user the map is returned empty.
    if(loginuserid != null){
    	List vaccineTypeList = this.doctorManager.getVaccineTypeList();
    	dataMap.put("vaccineTypeList", vaccineTypeList);
      
      dataMap.put("roleid", roleid);
    }
    
    return dataMap;
}

 /**
  * SimpleFormController calls this four-argument overload on submit, so this is the path that
  * reads userId straight from the current session.
  */
 protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
	 return onSubmit(command, (String)request.getSession().getAttribute("userId"));
 }

 /**
  * Passes the loginuserid instance field instead of a session value. When the field is null, the
  * caller is redirected to login.html.
  */
 public ModelAndView onSubmit(Object command) throws ServletException {
	 return onSubmit(command, loginuserid);
 }

 /**
  * The loginuserid parameter hides the field of the same name, so only the value passed in is
  * checked.
  */
 private ModelAndView onSubmit(Object command, String loginuserid) throws ServletException {
	 
	 VaccineLotCommand vaccineLotCommand = (VaccineLotCommand) command;
	 VaccineLot vaccineLot = new VaccineLot();
	 
	 String redirectPath = null;
	 
	 if(loginuserid != null){
		 
		 // The practice id comes from the first DoctorInformation for this user. If there is none,
		 // nothing is saved, but the redirect still goes to viewallvaccine.html.
		 List doctorinfoList = this.doctorManager.getDoctorInfoListById(loginuserid);
		 if(doctorinfoList != null && doctorinfoList.size() > 0)
		 {
			 DoctorInformation doctorInformation= (DoctorInformation)doctorinfoList.get(0);
			 vaccineLot.setLotname(vaccineLotCommand.getLotname());
			 vaccineLot.setVaccinetypeid(vaccineLotCommand.getVaccinetypeid());
			 vaccineLot.setPracticeid(doctorInformation.getPracticeid());
			 vaccineLot.setManufacturer(vaccineLotCommand.getManufacturer());
			 vaccineLot.setExpdate(vaccineLotCommand.getExpdate());
			 vaccineLot.setDosesremaining(vaccineLotCommand.getDosesremaining());
			 vaccineLot.setStatus(vaccineLotCommand.getStatus());
			 // The creator is the logged-in user id, and the creation time is the current
			 // date-time string from ControllerHelper, not a form value.
			 vaccineLot.setCreatedby(loginuserid);
			 String currentDateTime = ControllerHelper.getDateTime();
			 vaccineLot.setCreationdate(currentDateTime);
			 
			//save vaccine lot
			this.doctorManager.saveVaccineLot(vaccineLot);
			 
		 }
		 redirectPath = "viewallvaccine.html";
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
