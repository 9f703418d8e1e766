/*
 * Shows one patient's PatientAccess records, each given a practice name and a provider name. The
 * patient is resolved from a patient login in the session or, for a staff login, from the pid
 * parameter, and the patient header fields are added to the model. The names come from one
 * practice lookup and one doctor lookup per record through DoctorManager. The result is rendered
 * in the patientaccesshis view directly, with no redirect.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAccess;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class PatientAccessHistoryController extends SimpleFormController{
	
	private PatientManager patientManager;

          private DoctorManager doctorManager;

    public PatientAccessHistoryController(){
		super();		
	}
    /**
     * Overriding handleRequest skips the form workflow of SimpleFormController; every request runs
     * only this method.
     */
    public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
			
    	ModelAndView modelAndView = new ModelAndView();
    	
    	HttpSession session = request.getSession();
		String userid=(String)session.getAttribute("userId");
		 String roleid=(String)session.getAttribute("roleId");
    	List patientList=null;
    	
		String patientid=null;
		// For a patient login the patient id is fixed to that patient's own id, and the pid
		// parameter is not read.
		if(userid==null){
			userid=(String)session.getAttribute("patientUid");
			patientid=userid;
		}
    	if(userid!=null){
    		if(patientid==null){
    			patientid=request.getParameter("pid");
    		}
    		
    		 patientList=patientManager.getPatientListById(patientid);
    			if(patientList!=null&&patientList.size()>0){
    			Patient patient=(Patient)patientList.get(0);
       			 	modelAndView.addObject("pid",patient.getPatientid());
       			    modelAndView.addObject("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
       			 
       			 String age=ControllerHelper.getAge(patient.getDob());
       			 	modelAndView.addObject("age",age);
       			 	modelAndView.addObject("dob",patient.getDob());
    			}
    			
    		
    		
    	modelAndView.setViewName("patientaccesshis");
    	
    	// Access records are loaded by patient id alone, separately from the header lookup above.
    	List patientAccessHisList=patientManager.getPatientAccessListByPatientId(patientid);
    	if(patientAccessHisList!=null && patientAccessHisList.size()>0){
    		
    		// Names are set on the PatientAccess beans in place, so the list added below carries
    		// them; an entry whose lookup finds nothing keeps its name unset.
    		for(int i=0;i<patientAccessHisList.size();i++){
    			
    			PatientAccess patientAccess=(PatientAccess)patientAccessHisList.get(i);
    			List practiceList=doctorManager.getPracticeListById(patientAccess.getPracticeid());
    			if(practiceList!=null&& practiceList.size()>0){
    				Practice practice=(Practice)practiceList.get(0);
    				patientAccess.setPracticename(practice.getPracticename());	 
     			}
    			List providerList=doctorManager.getDoctorListById(patientAccess.getProviderid());
    			if(providerList!=null&& providerList.size()>0){
    				Doctor doctor=(Doctor)providerList.get(0);
    				patientAccess.setProvidername(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());	 
     			}
    			
    			
     		
    			
    		}
    	}
    	
    	// Added even when the list is null or empty.
    	modelAndView.addObject("patientAccessHis",patientAccessHisList);
    	modelAndView.addObject("roleid",roleid);

    	}else{
    		// With no staff or patient login, the index view is rendered.
    		modelAndView.setViewName("index");
    	}
		return modelAndView;
    	
}
    public void setPatientManager(PatientManager patientManager) {
    	this.patientManager = patientManager;
    }

    public void setDoctorManager(DoctorManager doctorManager) {
    	    			this.doctorManager = doctorManager;
    }
}
