/*
 * Edits one advance directive of a patient through Spring's SimpleFormController form workflow.
 * formBackingObject reads the session user, role and practice and the pid and advid parameters
 * into instance fields, then prefills the command from the stored directive. referenceData and
 * onSubmit read those fields, so they depend on formBackingObject having run earlier in the same
 * request. handleRequestInternal is synchronized, so requests through one controller instance pass
 * over those fields one at a time. On submit, the directive is updated with the command's date and
 * text and the browser is redirected to the directive list.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAdvanceDirective;
import com.sybeza.patient.command.PatientAdvanceDirectiveCommand;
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

public class EditPatientAdvDirectiveController extends SimpleFormController {
	
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	
	/**
	 * These are per-request values kept on the controller instance and shared by
	 * formBackingObject, referenceData and onSubmit; each request overwrites them.
	 */
	HttpSession session	    = null;
	String loginuserid	    = null;
	String roleid        	= null;
	String patientid		= null;
	String practiceid		= null;
	String advdirectiveid	= null;

	/**
	 * Adds only a lock on this instance around the inherited form handling, so the instance fields
	 * above are used by one request at a time.
	 */
	@Override
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		return super.handleRequestInternal(request, response);
	}

	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception 
	{
		PatientAdvanceDirectiveCommand advanceDirectiveCommand = new PatientAdvanceDirectiveCommand();
		
		ModelAndView modelAndView 		= new ModelAndView();

		session = request.getSession();
		loginuserid = (String)session.getAttribute("userId");
		roleid      = (String)session.getAttribute("roleId");
		patientid   = request.getParameter("pid");
		practiceid  = (String)session.getAttribute("practiceId");
		
		if(loginuserid!=null)
		{
			// advid names the directive to edit; the value stays in advdirectiveid so onSubmit can
			// use it.
			advdirectiveid 	= request.getParameter("advid");
			List advdirectiveList = patientManager.getPatientAdvanceDirectiveListById(advdirectiveid);
			
			if(advdirectiveList!=null && advdirectiveList.size()>0)
			{
				PatientAdvanceDirective advanceDirective	= (PatientAdvanceDirective)advdirectiveList.get(0);
				// A directive that belongs to another patient or practice is not shown. Clearing
				// advdirectiveid makes onSubmit redirect to login.html instead of updating.
				if(!ControllerHelper.isRecordOf(advanceDirective.getPatientid(), advanceDirective.getPracticeid(), patientid, practiceid))
				{
					advdirectiveid = null;
				}
				else
				{
					advanceDirectiveCommand.setDirective(advanceDirective.getDirective());
					advanceDirectiveCommand.setServicedate(advanceDirective.getServicedate());
				}
			}
			
			modelAndView.setViewName("editpatientadvdirective");
		}
		else
		{
			modelAndView.setViewName("index");
		}
		
		
		
		return advanceDirectiveCommand;
	}

	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception 
	{
		Map dataMap = new HashMap();

		// Relies on the loginuserid that formBackingObject left in the field rather than reading
		// the session again.
		if(loginuserid!=null)
		{
			dataMap.put("roleid", roleid);
			
			if(patientid!=null)
			{	
				List patientList = patientManager.getPatientListById(patientid);

				if(patientList!=null && patientList.size()>0)
				{
					Patient patient		= (Patient)patientList.get(0);
					dataMap.put("pid",patient.getPatientid());
					dataMap.put("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					
					String age 			= ControllerHelper.getAge(patient.getDob());
					dataMap.put("age",age);
					dataMap.put("dob",patient.getDob());
				}
				
				// The raw list is exposed too, and it is empty when pid matches no patient.
				dataMap.put("patientList", patientList);
				
			}
		}
		
		
		return dataMap;
	}
	
	@Override
	public ModelAndView onSubmit(Object command) throws ServletException
	{
		PatientAdvanceDirectiveCommand advanceDirectiveCommand = (PatientAdvanceDirectiveCommand)command;
		
		PatientAdvanceDirective advanceDirective = new PatientAdvanceDirective();

		String redirectPath = null;
		
		// All three fields must be set. advdirectiveid is null when advid was absent or pointed at
		// another patient's or practice's directive.
		if(loginuserid!=null && patientid!=null && advdirectiveid!=null)
		{
			
			// Integer.parseInt throws NumberFormatException for a non-numeric advid, and that
			// unchecked exception leaves this method.
			advanceDirective.setAdvdirectiveid(Integer.parseInt(advdirectiveid));
			advanceDirective.setPatientid(patientid);
			advanceDirective.setPracticeid(practiceid);
			// The logged-in user is recorded as the provider on every update.
			advanceDirective.setProviderid(loginuserid);
			advanceDirective.setServicedate(advanceDirectiveCommand.getServicedate());
			advanceDirective.setDirective(advanceDirectiveCommand.getDirective());
			patientManager.updatePatientAdvanceDirective(advanceDirective);
			
			redirectPath = new StringBuffer("patientadvdirective.html?pid=").append(patientid).toString();
		}
		else
		{
			redirectPath = "login.html";
		}

		return new ModelAndView(new RedirectView(redirectPath));
	}
	
	
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

	
}
