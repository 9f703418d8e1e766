/*
 * Edits a patient's demographic details through Spring's SimpleFormController workflow.
 * formBackingObject loads the patient named by the pid parameter. It keeps the values the form
 * does not show (password, reminder status, creator, creation date and status) in instance fields,
 * and prefills the command with email, names, birth date, address, phone and sex. onSubmit reloads
 * the patient, overlays the command values and the kept fields, stamps the modifier and
 * modification time, and updates the record. Without a session userId, formBackingObject throws
 * ModelAndViewDefiningException so that the index view is rendered in place of the form.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PatientCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditPatientController extends SimpleFormController {
	
	private PatientManager patientManager;
	
	/**
	 * These hidden patient values are carried from formBackingObject to onSubmit on the controller
	 * instance, so the update writes them back unchanged. status starts at 0 until a patient is
	 * loaded.
	 */
	HttpSession session	    = null;
	String loginuserid	    = null;
	String roleid        	= null;
	String patientid		= null;
	String password			= null;
	String reminderstatus	= null;
	String createdby		= null;
	String createdate		= null;
	int status              = 0 ;

	/**
	 * Adds only a lock on this instance, so one request at a time uses the fields above.
	 */
	@Override
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		return super.handleRequestInternal(request, response);
	}

	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception 
	{
		PatientCommand patientCommand = new PatientCommand();
		
		ModelAndView modelAndView 		= new ModelAndView();

		session = request.getSession();
		loginuserid = (String)session.getAttribute("userId");
		roleid      = (String)session.getAttribute("roleId");
		
		if(loginuserid!=null)
		{
			patientid 	= request.getParameter("pid");
			List patientList = patientManager.getPatientListById(patientid);
			
			if(patientList!=null && patientList.size()>0)
			{
				Patient patient = (Patient)patientList.get(0);
				password		= patient.getPassword();
				reminderstatus	= patient.getReminderstatus();
				createdate		= patient.getCreatedate();
				createdby       = patient.getCreatedby();
				status			= patient.getStatus();
				patientCommand.setPatientemail(patient.getPatientemail());
				patientCommand.setFname(patient.getFname());
				patientCommand.setLname(patient.getLname());
				patientCommand.setDob(patient.getDob());
				patientCommand.setAddress(patient.getAddress());
				patientCommand.setPhone(patient.getPhone());
				patientCommand.setSex(patient.getSex());
			}
			
			modelAndView.setViewName("editpatient");
		}
		else
		{
			modelAndView.setViewName("index");
			// Throwing stops the form workflow, and Spring renders the exception's ModelAndView,
			// here the index view. No form is shown or submitted for that request.
			throw new ModelAndViewDefiningException(modelAndView);
		}
		
		
		
		return patientCommand;
	}

	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception 
	{
		Map dataMap = new HashMap();

		if(loginuserid!=null)
		{
			dataMap.put("roleid", roleid);
		}
		
		return dataMap;
	}
	
	@Override
	public ModelAndView onSubmit(Object command) throws ServletException
	{
		PatientCommand patientCommand = (PatientCommand)command;
		
		Patient patient = new Patient();
		
		String redirectPath = null;
		
		if(loginuserid!=null)
		{
			// When pid matches no patient, the new empty Patient from above is filled and sent to
			// updatePatient with the given id.
			List patientList = patientManager.getPatientListById(patientid);
			if(patientList!=null && patientList.size()>0)
				patient = (Patient)patientList.get(0);

			patient.setPatientid(patientid);
			// The kept values go back unchanged, so saving the form does not reset the password,
			// reminders, creator, creation date or status.
			patient.setPassword(password);
			patient.setReminderstatus(reminderstatus);
			patient.setFname(patientCommand.getFname());
			patient.setLname(patientCommand.getLname());
			patient.setPatientemail(patientCommand.getPatientemail());
			patient.setDob(patientCommand.getDob());
			patient.setAddress(patientCommand.getAddress());
			patient.setPhone(patientCommand.getPhone());
			patient.setSex(patientCommand.getSex());
			patient.setCreatedby(createdby);
			patient.setCreatedate(createdate);
			patient.setModifiedby(loginuserid);
			patient.setModifidate(ControllerHelper.getDateTime());
			patient.setStatus(status);
			
			patientManager.updatePatient(patient);
			
			// Redirects to viewpatient.html without carrying the pid.
			redirectPath = "viewpatient.html";
		}
		else
		{
			redirectPath = "login.html";
		}

		return new ModelAndView(new RedirectView(redirectPath));
	}
	
	/**
	 * Builds a candidate id from the first letter of fname, the whole lname and the result of
	 * ControllerHelper.randamText(3); for example, Ann and Lee give "ALee" followed by those three
	 * characters. A single-letter or empty fname is used as is. checkPatient is then asked whether
	 * the id is taken.
	 */
	private	String generateUserid(String fname,String lname)
	{
		
		String patientid    = null;
		
		String randNum   	= ControllerHelper.randamText(3);
		
		if(fname.length()>1)
			fname = fname.substring(0,1);

		patientid = new StringBuffer(String.valueOf(fname)).append(lname).append(randNum).toString();
		
		boolean status = patientManager.checkPatient(patientid);
		
		if(status)
		{
			generateUserid(fname, lname);
		}
		
		return patientid;
	}
	
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

}
