/*
 * Deletes one insurance record and then renders "viewpatientinsurance" with the patient's header
 * details and the remaining insurances. Deletion happens only when the record's patient id, as
 * text, equals the "pid" parameter. After that the patient is reloaded for name, age and date of
 * birth, and each remaining insurance gets its payer name from DoctorManager before the list goes
 * to the view. Without a session "userId" the "index" view is rendered instead.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Payer;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientInsurance;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class DeletePatientInsuranceController extends SimpleFormController {
	
	private PatientManager patientManager;
	
	private DoctorManager doctorManager;
	
	public ModelAndView handleRequest(HttpServletRequest request,
			                          HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
        String userid = (String)session.getAttribute("userId");
        String roleid = (String)session.getAttribute("roleId");
        if(userid != null){
        		String patientid = request.getParameter("pid");
            	String patientInsuranceId = request.getParameter("pInsuid");
            	if(patientInsuranceId != null){
            		List patientInsuList = patientManager.getPatientInsuranceListById(patientInsuranceId);
            		if(patientInsuList != null && patientInsuList.size() > 0){
            			PatientInsurance patientInsurance = (PatientInsurance) patientInsuList.get(0);
            			// String.valueOf makes a numeric or text patient id comparable with the
            			// parameter. A missing "pid" never matches, so nothing is deleted.
            			if(String.valueOf(patientInsurance.getPatientid()).equals(patientid))
            				patientManager.deletePatientInsurance(patientInsurance);
            		}
            	}
            	// Without "pid" the view still renders, but only "roleid" is in the model.
            	if(patientid != null){
            	 List patientList = patientManager.getPatientListById(patientid);
            	 if(patientList != null && patientList.size() > 0){
		          	Patient patient = (Patient) patientList.get(0);
		          	modelAndView.addObject("pid", patient.getPatientid());
		          	modelAndView.addObject("pname", new StringBuffer().append(patient.getFname()).append(" ").append(patient.getLname()).toString());
		          	String age = ControllerHelper.getAge(patient.getDob());
		          	modelAndView.addObject("age",age);
		          	modelAndView.addObject("dob",patient.getDob());
		             }
            	 // Read after the delete, so the removed record does not appear.
            	 List patientInsuList = patientManager.getPatientInsuranceListByPatientId(patientid);
        		 if(patientInsuList != null && patientInsuList.size() > 0){
        			 for(int i=0;i<patientInsuList.size();i++){
        				 PatientInsurance patientInsurance = (PatientInsurance) patientInsuList.get(i);
        				 // Only the first payer found is used; when none is found the payer name
        				 // is left unset.
        				 List payerList = doctorManager.getPayerListById(String.valueOf(patientInsurance.getPayerid()));
        				 if(payerList != null && payerList.size() > 0){
        					 Payer payer = (Payer) payerList.get(0);
        					 patientInsurance.setPayername(payer.getPayername());
        				 }
        			 }
        		 }
        		 
        	 // Added even when the list is null or empty, so the view must handle both cases.
        	 modelAndView.addObject("patientInsuList", patientInsuList);
            	}
        		modelAndView.setViewName("viewpatientinsurance");
        		modelAndView.addObject("roleid",roleid);
        }
        else{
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
