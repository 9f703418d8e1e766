/*
 * Lets a logged-in administrator edit a patient's profile. formBackingObject loads the patient
 * named by the pid parameter and copies the editable fields into a PatientCommand. It stores the
 * admin id, the patient id and the values the form does not carry in formData, keyed by that
 * command object. onSubmit looks those values up with the submitted command and reloads the
 * patient. It then lays the form values and the kept values over it, stamps the modifier and time,
 * and calls updatePatient.
 */
package com.sybeza.admin.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PatientCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * @desc This is controller class which is used to edit the patient details by providing the patient id and administrator login credentials.
 * 
 * 
 */

public class EditPatientDetailsController extends SimpleFormController{
	
	private  PatientManager patientManager;
	/* Per-form data, kept with the form object so that concurrent edits stay apart */
	private final Map formData=Collections.synchronizedMap(new WeakHashMap());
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
		HttpSession session = req.getSession();
		// Admin id and role are read into locals, so nothing from this request is stored in the
		// controller's fields.
		String loginuserid=(String)session.getAttribute("adminUid");
		String roleid=(String)session.getAttribute("roleId");
		
		
		/* For view particular patient details */
		if(loginuserid!=null){
			String patientid=req.getParameter("pid");
			// These stay null and 0 when no patient matches the id, and they are still recorded
			// for onSubmit.
			String password=null, reminderstatus=null, createdby=null, createdate=null;
			int status=0;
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
			// The array order is fixed and onSubmit reads the same indexes: 0 admin id, 1 patient
			// id, 2 password, 3 reminder status, 4 created by, 5 create date, 6 status. The map
			// holds its keys weakly, so an entry lasts only while its command object is still
			// referenced.
			formData.put(command, new Object[]{loginuserid, patientid, password, reminderstatus, createdby, createdate, new Integer(status)});
			modelAndView.setViewName("editpatientdetails");
		}
		else{
			      // Throwing makes Spring render the index view instead of the form.
			      modelAndView.setViewName("index");
			      throw new ModelAndViewDefiningException(modelAndView);
		}
	    return command;
	}

	/**
	 * Adds only the role id, and only when an admin is logged in. The session is checked on each
	 * call.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map data=new HashMap();
		HttpSession session=request.getSession();
		if(session.getAttribute("adminUid")!=null){
		        data.put("roleid", (String)session.getAttribute("roleId"));				
			
		  }
		return data;
	}
	
	/* To process the submitted data and redirect to the list of patients */
	public ModelAndView onSubmit(Object command) throws ServletException {
	    PatientCommand command1 = (PatientCommand)command;
	    Patient patient =new Patient();
	    String view=null;
	    Object[] data=(Object[])formData.get(command);
	    if(data==null)
	    	data=new Object[]{null, null, null, null, null, null, new Integer(0)};
	    String loginuserid=(String)data[0];
	    String patientid=(String)data[1];
	    String password=(String)data[2];
	    String reminderstatus=(String)data[3];
	    String createdby=(String)data[4];
	    String createdate=(String)data[5];
	    int status=((Integer)data[6]).intValue();
	 
	 if(loginuserid!=null){
		 	
		 	// When found, the stored patient is reloaded and used as the base, so fields not set
		 	// below keep their stored values. Otherwise a new Patient is filled.
		 	List patientList=patientManager.getPatientListById(patientid);
		 	if(patientList!=null && patientList.size()>0)
		 		patient=(Patient)patientList.get(0);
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
			// The modifier is the admin id captured when the form was built; the time comes from
			// ControllerHelper.getDateTime().
			patient.setModifiedby(loginuserid);
			patient.setModifidate(ControllerHelper.getDateTime());
		 	patient.setStatus(status);
		 	
		patientManager.updatePatient(patient);		
		view="viewallpatient.html"; 
				
	 }
	 else
		 view="adminlogin.html";
	 	  
	 // Redirects to the patient list after the update, or to the admin login page.
	 return new ModelAndView(new RedirectView(view));
	}
	public void setPatientManager(
			PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	
}
