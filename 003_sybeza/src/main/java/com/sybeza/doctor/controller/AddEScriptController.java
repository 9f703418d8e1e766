/*
 * Runs a Spring form that creates an electronic script for a patient. formBackingObject copies
 * userId, roleId and practiceId from the session into instance fields. referenceData builds the
 * script type, pharmacy, provider and patient lists from those fields. onSubmit saves an EScript
 * built from the bound command. referenceData and onSubmit read the fields, not the session, so
 * they see the values from the latest formBackingObject call on this instance.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.command.EScriptCommand;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.service.PatientManager;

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
 * Controller class to Add script in Practice by doctor
 * 
 * 
 */
public class AddEScriptController extends SimpleFormController {  

  private DoctorManager doctorManager;
  private PatientManager patientManager;
  
  HttpSession session = null;
  String loginuserid = null;
  String roleid = null;
  String practiceid = null;
  
  /**
   * Overridden only to add synchronized. formBackingObject, referenceData and onSubmit are all
   * reached from this method, so a whole request runs under this instance's lock, and requests
   * through this controller run one at a time.
   */
  protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
    return super.handleRequestInternal(request, response);
  }

  protected Object formBackingObject(HttpServletRequest request) throws Exception{
	  EScriptCommand eScriptCommand = new EScriptCommand();
	  ModelAndView modelAndView = new ModelAndView();
	  session = request.getSession();
	  loginuserid = (String)session.getAttribute("userId");
	  roleid = (String)session.getAttribute("roleId");
	  practiceid = (String)session.getAttribute("practiceId");

	  if(loginuserid != null){
		  modelAndView.setViewName("addescript");
	  }else{
		  modelAndView.setViewName("index");
	  }
	  return eScriptCommand;
  }
  
  protected Map referenceData(HttpServletRequest request) throws Exception {

    Map dataMap = new HashMap();
    // Uses the loginuserid field set by formBackingObject. When it is null, an empty map is
    // returned.
    if(loginuserid != null){
    	
    	List scripttypeList = this.doctorManager.getScriptTypeList();
    	dataMap.put("scripttypeList", scripttypeList);
    	
    	List pharmacyList = this.doctorManager.getPharmacyList();
    	dataMap.put("pharmacyList", pharmacyList);

    	List providerList = doctorManager.getDoctorListByPracticeId(practiceid);
    	
    	if(providerList != null && providerList.size() > 0)
    	{
    		// Display name is first name, a space and last name, so "Ann" and "Lee" give "Ann
    		// Lee". This changes the Doctor objects the manager returned.
    		for(int i = 0; i < providerList.size(); i++)
    		{
    			Doctor doctor = (Doctor) providerList.get(i);
    			doctor.setName(new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
    		}
    	}
    	
    	dataMap.put("providerList", providerList);
    	
        List patientList = this.patientManager.getPatientList();
        
        dataMap.put("patientList", patientList);
        dataMap.put("roleid", roleid);
    }
    
    return dataMap;
}

 public ModelAndView onSubmit(Object command) throws ServletException {
	 EScriptCommand ec = (EScriptCommand) command;
	 EScript eScript = new EScript();
	 String redirectPath = null;
	 // Both session-derived fields must be non-null. Otherwise nothing is saved and the redirect
	 // goes to login.html.
	 if(loginuserid != null && practiceid != null){

		 eScript.setPatientid(ec.getPatientid());
		 eScript.setPharmacyid(ec.getPharmacyid());
		 // practiceid is passed on as the session String, without parsing it to a number.
		 eScript.setPracticeid(practiceid);
		 eScript.setProviderid(ec.getProviderid());
		 eScript.setScript(ec.getScript());
		 eScript.setScriptdate(ec.getScriptdate());
		 eScript.setScripttypeid(ec.getScripttypeid());
		 eScript.setStatus(ec.getStatus());

			//save script
			this.doctorManager.saveEScript(eScript);
		
		// After saving, the browser is redirected to the script list.
		redirectPath = "viewescript.html";
	 }
	 else{
		 redirectPath = "login.html";
	 }

	return new ModelAndView(new RedirectView(redirectPath));
 }
 
 public void setDoctorManager(DoctorManager doctorManager) {
	this.doctorManager = doctorManager;
}
public void setPatientManager(PatientManager patientManager) {
	this.patientManager = patientManager;
}
}
