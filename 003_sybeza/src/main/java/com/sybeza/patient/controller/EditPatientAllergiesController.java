/*
 * Edits one patient allergy through Spring's SimpleFormController workflow, using instance fields
 * to carry values between steps. formBackingObject stores the session user, role and practice and
 * the pid and aid parameters. It then prefills the command with the allergy's type, subtype,
 * location, reaction, severity, start date, status and comments. referenceData supplies the
 * patient header and five lookup lists from DoctorManager for the form's choices. onSubmit builds
 * a PatientAllergy from the command and the stored fields, calls updatePatientAllergy and
 * redirects to the allergy list.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAllergy;
import com.sybeza.patient.command.PatientAllergyCommand;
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

public class EditPatientAllergiesController extends SimpleFormController {
	
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	
	/**
	 * These are per-request values written by formBackingObject and read by referenceData and
	 * onSubmit. The synchronized handleRequestInternal below keeps one request at a time on them.
	 */
	HttpSession session	    = null;
	String loginuserid	    = null;
	String roleid        	= null;
	String patientid		= null;
	String practiceid		= null;
	String allergyid		= null;

	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception 
	{
		PatientAllergyCommand patientAllergyCommand = new PatientAllergyCommand();
		
		ModelAndView modelAndView 		= new ModelAndView();

		session = request.getSession();
		loginuserid = (String)session.getAttribute("userId");
		roleid      = (String)session.getAttribute("roleId");
		patientid   = request.getParameter("pid");
		practiceid  = (String)session.getAttribute("practiceId");
		
		if(loginuserid!=null)
		{
			allergyid 		= request.getParameter("aid");
			// Only the first row is examined. A record of another patient or practice is dropped
			// on the next line, so the form starts empty.
			List patientAllergyList = patientManager.getPatientAllergyListById(allergyid);
			if(patientAllergyList.size()>0 && !ControllerHelper.isRecordOf(((PatientAllergy)patientAllergyList.get(0)).getPatientid(), ((PatientAllergy)patientAllergyList.get(0)).getPracticeid(), patientid, practiceid))
			{ patientAllergyList.clear(); allergyid="0"; }	// no allergy has id 0, so onSubmit saves none
			
			// Copies every editable field so the form opens with the stored values.
			if(patientAllergyList!=null && patientAllergyList.size()>0)
			{
				PatientAllergy patientAllergy	= (PatientAllergy)patientAllergyList.get(0);
				patientAllergyCommand.setAllergytypeid(patientAllergy.getAllergytypeid());
				patientAllergyCommand.setAllergysubtypeid(patientAllergy.getAllergysubtypeid());
				patientAllergyCommand.setAllergylocationid(patientAllergy.getAllergylocationid());
				patientAllergyCommand.setAllergyreactionid(patientAllergy.getAllergyreactionid());
				patientAllergyCommand.setAllergyseverityid(patientAllergy.getAllergyseverityid());
				patientAllergyCommand.setStartdate(patientAllergy.getStartdate());
				patientAllergyCommand.setStatus(patientAllergy.getStatus());
				patientAllergyCommand.setComments(patientAllergy.getComments());
			}
			
			modelAndView.setViewName("editpatientallergy");
		}
		else
		{
			modelAndView.setViewName("index");
		}
		
		
		
		return patientAllergyCommand;
	}

	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception 
	{
		Map dataMap = new HashMap();

		if(loginuserid!=null)
		{
			dataMap.put("roleid", roleid);
			
			// The lookup lists are loaded only when pid is present; without it the form receives
			// just roleid.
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
				
				dataMap.put("patientList", patientList);
				
				// All five lookup lists are read from DoctorManager on every render of the form.
				List allergytypeList = doctorManager.getAllergyTypeList();
				dataMap.put("allergytypeList", allergytypeList);
				
				List allergysubtypeList = doctorManager.getAllergySubTypeList();
				dataMap.put("allergysubtypeList", allergysubtypeList);
				
				List allergylocationList = doctorManager.getAllergyLocationList();
				dataMap.put("allergylocationList", allergylocationList);
				
				List allergyreactionList = doctorManager.getAllergyReactionList();
				dataMap.put("allergyreactionList", allergyreactionList);
				
				List allergyseverityList = doctorManager.getAllergySeverityList();
				dataMap.put("allergyseverityList", allergyseverityList);
				
			}
			
		}
		
		
		return dataMap;
	}
	
	@Override
	public ModelAndView onSubmit(Object command) throws ServletException
	{
		PatientAllergyCommand patientAllergyCommand = (PatientAllergyCommand)command;
		
		PatientAllergy patientAllergy = new PatientAllergy();

		String redirectPath = null;
		
		// allergyid is not part of this check; it holds the aid parameter, or "0" when aid named
		// another patient's or practice's allergy.
		if(loginuserid!=null && patientid!=null)
		{
			
			// Integer.parseInt throws NumberFormatException when aid was absent (null) or
			// non-numeric; "0" parses to 0.
			patientAllergy.setAllergyid(Integer.parseInt(allergyid));
			patientAllergy.setPatientid(patientid);
			// The logged-in user is recorded as the provider, and practiceid comes from the
			// session value stored earlier.
			patientAllergy.setProviderid(loginuserid);
			patientAllergy.setPracticeid(practiceid);
			patientAllergy.setAllergytypeid(patientAllergyCommand.getAllergytypeid());
			patientAllergy.setAllergysubtypeid(patientAllergyCommand.getAllergysubtypeid());
			patientAllergy.setAllergylocationid(patientAllergyCommand.getAllergylocationid());
			patientAllergy.setAllergyreactionid(patientAllergyCommand.getAllergyreactionid());
			patientAllergy.setAllergyseverityid(patientAllergyCommand.getAllergyseverityid());
			patientAllergy.setStartdate(patientAllergyCommand.getStartdate());
			patientAllergy.setComments(patientAllergyCommand.getComments());
			patientAllergy.setStatus(patientAllergyCommand.getStatus());
			
			patientManager.updatePatientAllergy(patientAllergy);
			
			redirectPath = new StringBuffer("patientallergies.html?pid=").append(patientid).toString();
		}
		else
		{
			redirectPath = "login.html";
		}

		return new ModelAndView(new RedirectView(redirectPath));
	}
	
	/**
	 * Adds only a lock on this instance around the inherited form handling, so the shared fields
	 * above are used by one request at a time.
	 */
	@Override
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		return super.handleRequestInternal(request, response);
	}
	
	
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

	
}
