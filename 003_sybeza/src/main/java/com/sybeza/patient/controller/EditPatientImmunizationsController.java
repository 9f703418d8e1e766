/*
 * Edits one immunization of a patient through Spring's SimpleFormController workflow. Each step
 * reads the session and the pid and immunId parameters again into locals. onSubmit gets the
 * current request from RequestContextHolder because its signature carries only the command.
 * formBackingObject prefills the vaccine type, lot, administration date and comments.
 * referenceData adds the patient header and the vaccine type and lot lists. onSubmit checks
 * ownership again, updates the immunization and redirects to the immunization list.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientImmunization;
import com.sybeza.patient.command.PatientImmunizationCommand;
import com.sybeza.patient.service.PatientManager;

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

public class EditPatientImmunizationsController extends SimpleFormController {
	
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	
	HttpSession session	    = null;
	String loginuserid	    = null;
	String roleid        	= null;
	String patientid		= null;
	String practiceid		= null;
	String immunId 			= null;

	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception 
	{
		PatientImmunizationCommand patientImmunizationCommand = new PatientImmunizationCommand();
		
		ModelAndView modelAndView 		= new ModelAndView();

		// Locals with the same names as the fields are used here, so this step depends only on its
		// own request.
		HttpSession session = request.getSession();
		String loginuserid = (String)session.getAttribute("userId");
		String roleid      = (String)session.getAttribute("roleId");
		String practiceid  = (String)session.getAttribute("practiceId");

		String patientid   = request.getParameter("pid");
		
		if(loginuserid!=null)
		{
			String immunId 		= request.getParameter("immunId");

			// Looked up by the raw immunId parameter, and only the first row is used.
			List immunizationList = patientManager.getPatientImmunizationListById(immunId);
			if(immunizationList.size()>0 && !ControllerHelper.isRecordOf(((PatientImmunization)immunizationList.get(0)).getPatientid(), ((PatientImmunization)immunizationList.get(0)).getPracticeid(), patientid, practiceid))
				immunizationList.clear();	// another patient's or practice's immunization is not shown
			
			// After a failed ownership check the list is empty, so the command keeps its blank
			// values.
			if(immunizationList!=null && immunizationList.size()>0)
			{
				PatientImmunization patientImmunization	= (PatientImmunization)immunizationList.get(0);
				patientImmunizationCommand.setVaccinetypeid(patientImmunization.getVaccinetypeid());
				patientImmunizationCommand.setVaccinelotid(patientImmunization.getVaccinelotid());
				patientImmunizationCommand.setAdmindate(patientImmunization.getAdmindate());
				patientImmunizationCommand.setComments(patientImmunization.getComments());		
			}
			
			modelAndView.setViewName("editpatientimmun");
		}
		else
		{
			modelAndView.setViewName("index");
		}
		
		
		
		return patientImmunizationCommand;
	}

	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception 
	{
		Map dataMap = new HashMap();

		// The session and parameters are read again because no state is kept from
		// formBackingObject.
		HttpSession session = request.getSession();
		String loginuserid = (String)session.getAttribute("userId");
		String roleid      = (String)session.getAttribute("roleId");
		String patientid   = request.getParameter("pid");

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
				
				dataMap.put("patientList", patientList);
			}
			
			// The vaccine lists are loaded for any logged-in user, even without a pid.
			List vaccinetypeList = doctorManager.getVaccineTypeList();
			dataMap.put("vaccinetypeList", vaccinetypeList);
			
			List vaccinelotList = doctorManager.getVaccineLotList();
			dataMap.put("vaccinelotList", vaccinelotList);
		}
		
		
		return dataMap;
	}
	
	@Override
	public ModelAndView onSubmit(Object command) throws ServletException
	{
		PatientImmunizationCommand patientInsuranceCommand = (PatientImmunizationCommand)command;
		
		PatientImmunization patientImmunization = new PatientImmunization();

		// RequestContextHolder holds the request bound to the current thread, which is how this
		// one-argument onSubmit reaches the session and the parameters.
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest();
		HttpSession session = request.getSession();
		String loginuserid = (String)session.getAttribute("userId");
		String practiceid  = (String)session.getAttribute("practiceId");
		String patientid   = request.getParameter("pid");
		String immunId     = request.getParameter("immunId");

		String redirectPath = null;
		
		// A missing session user, pid or immunId sends the browser to login.html without saving.
		if(loginuserid!=null && patientid!=null && immunId != null)
		{
			// Ownership is checked again on submit because nothing is carried over from
			// formBackingObject.
			List immunizationList = patientManager.getPatientImmunizationListById(immunId);
			// For example, immunId "12" owned by this pid and practice sets the id to 12; any
			// other case sets 0. A non-numeric immunId that passes the check makes
			// Integer.parseInt throw NumberFormatException.
			patientImmunization.setPatientimmunizationid(immunizationList.size()>0 && ControllerHelper.isRecordOf(((PatientImmunization)immunizationList.get(0)).getPatientid(),
					((PatientImmunization)immunizationList.get(0)).getPracticeid(), patientid, practiceid) ? Integer.parseInt(immunId) : 0);	// no immunization has id 0: another patient's or practice's is not saved
			patientImmunization.setVaccinetypeid(patientInsuranceCommand.getVaccinetypeid());
			patientImmunization.setVaccinelotid(patientInsuranceCommand.getVaccinelotid());
			patientImmunization.setPatientid(patientid);
			// The logged-in user is recorded as the provider and the session practice as the
			// practice on every save.
			patientImmunization.setProviderid(loginuserid);
			patientImmunization.setPracticeid(practiceid);
			patientImmunization.setAdmindate(patientInsuranceCommand.getAdmindate());
			patientImmunization.setComments(patientInsuranceCommand.getComments());
			
			patientManager.updatePatientImmunization(patientImmunization);
			
			// pid is appended as received, and the check above has already made sure it is not
			// null.
			redirectPath = new StringBuffer("patientimmunizations.html?pid=").append(patientid).toString();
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
