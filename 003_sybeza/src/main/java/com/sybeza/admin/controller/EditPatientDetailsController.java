package com.sybeza.admin.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PatientCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * @desc This is controller class which is used to edit the patient details by providing the patient id and administrator login credentials.
 * 
 * 
 */

public class EditPatientDetailsController extends SimpleFormController{
	
	private  PatientManager patientManager;
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	String patientid=null;
	String password=null;
	String reminderstatus=null;
	String createdby=null;
	String createdate=null;
	int status=0;
	
	protected Object formBackingObject(HttpServletRequest req) throws Exception {
		
		PatientCommand command=new PatientCommand();
		ModelAndView modelAndView = new ModelAndView();
		session = req.getSession();
		loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		
		
		/* For view particular patient details */
		if(loginuserid!=null){
			patientid=req.getParameter("pid");
			List l=patientManager.getPatientListById(patientid);					  		  		  
				if(l!=null && l.size()>0){ 
		  		    Patient  patient = (Patient)l.get(0);
		  		    password=patient.getPassword();
		  		    reminderstatus=patient.getReminderstatus();
		  		    createdate=patient.getCreatedate();
		  		    createdby=patient.getCreatedby();
		  		    status=patient.getStatus();
					command.setPatientemail(patient.getPatientemail());
					command.setFname(patient.getFname());
					command.setLname(patient.getLname());
					command.setDob(patient.getDob());
					command.setAddress(patient.getAddress());					
					command.setPhone(patient.getPhone());
					command.setSex(patient.getSex());		
					
		  		}
			modelAndView.setViewName("editpatientdetails");
		}
		else{
			      modelAndView.setViewName("index");
		}
	    return command;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map data=new HashMap();
		if(loginuserid!=null){
		        data.put("roleid", roleid);				
			
		  }
		return data;
	}
	
	/* To process the submitted data and redirect to the list of patients */
	public ModelAndView onSubmit(Object command) throws ServletException {
	    PatientCommand command1 = (PatientCommand)command;
	    Patient patient =new Patient();
	    String view=null;
	 
	 if(loginuserid!=null){
		 	
		 	patient.setPatientid(patientid);
		 	patient.setPassword(password);
		 	patient.setReminderstatus(reminderstatus);
		 	patient.setFname(command1.getFname());
		 	patient.setLname(command1.getLname());
		 	patient.setPatientemail(command1.getPatientemail());
		 	patient.setDob(command1.getDob());
		 	patient.setAddress(command1.getAddress());	
		 	patient.setPhone(command1.getPhone());
		 	patient.setSex(command1.getSex());
		 	patient.setCreatedby(createdby);
			patient.setCreatedate(createdate);
			patient.setModifiedby(loginuserid);
			patient.setModifidate(ControllerHelper.getDateTime());
		 	patient.setStatus(status);
		 	
		patientManager.updatePatient(patient);		
		view="viewallpatient.html"; 
				
	 }
	 else
		 view="adminlogin.html";
	 	  
	 return new ModelAndView(new RedirectView(view));
	}
	public void setPatientManager(
			PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	
}
