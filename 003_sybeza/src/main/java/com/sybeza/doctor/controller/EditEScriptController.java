/*
 * Edits one stored e-script. formBackingObject reads the session user, role and practice and the
 * "sid" request parameter into instance fields, then copies the first matching EScript into the
 * command. referenceData reads those fields to build the script type, pharmacy, provider and
 * patient lists and the patient's display name. onSubmit reads the same fields to build the
 * updated EScript. Because these values sit on the controller instance instead of in the request,
 * handleRequestInternal is synchronized so requests pass through this instance one at a time.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.command.EScriptCommand;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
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

public class EditEScriptController extends SimpleFormController {

	private DoctorManager doctorManager;
	private PatientManager patientManager;
	/**
	 * These fields are set by formBackingObject and read by referenceData and onSubmit, so they
	 * carry one request's session and record ids between those steps.
	 */
	HttpSession session = null;
	String loginuserid=null;
	String roleid=null;
	String practiceid=null;	
	String scriptid=null;
	String patientid=null;
	
	
	/**
	 * Synchronized so a second request cannot overwrite the shared fields while the first is still
	 * between formBackingObject and onSubmit.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		EScriptCommand command=new EScriptCommand();
		ModelAndView mv=new ModelAndView();
		
		session=request.getSession();
		loginuserid=(String)session.getAttribute("userId");
		roleid=(String)session.getAttribute("roleId");
		practiceid=(String)session.getAttribute("practiceId");
		// Cleared on every call so that, when the script lookup finds no row, referenceData looks
		// up a null patient id rather than one left by an earlier request.
		patientid=null;
				
		if(loginuserid!=null)
		{
			scriptid=request.getParameter("sid");
			
			// Only the first row is used; when the list is null or empty the command keeps its
			// default values and the form shows empty.
			List eScriptList=doctorManager.getEScriptListById(scriptid);
			
			if(eScriptList!=null && eScriptList.size()>0)
			{
				EScript eScript=(EScript)eScriptList.get(0);
				
				patientid=eScript.getPatientid();
				
				command.setPatientid(eScript.getPatientid());
				command.setPharmacyid(eScript.getPharmacyid());
				command.setPracticeid(eScript.getPracticeid());
				command.setProviderid(eScript.getProviderid());
				command.setScript(eScript.getScript());
				command.setScriptdate(eScript.getScriptdate());
				command.setScripttypeid(eScript.getScripttypeid());
				command.setStatus(eScript.getStatus());
			}
						
			mv.setViewName("editescript");
			
		}
		else
		{
			mv.setViewName("index");
		}
		
		
		return command;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception {
		
		Map dataMap = new HashMap();
		
		// Relies on formBackingObject having filled the fields first; with no logged-in user the
		// map is returned empty.
		if(loginuserid!=null)
		{
			dataMap.put("scriptid", scriptid);
			
			List scripttypeList=doctorManager.getScriptTypeList();
			dataMap.put("scripttypeList", scripttypeList);
			
			List pharmacyList=doctorManager.getPharmacyList();
			dataMap.put("pharmacyList", pharmacyList);
			
			List doctorList=doctorManager.getDoctorListByPracticeId(practiceid);
			
			if(doctorList!=null && doctorList.size()>0)
			{
				for(int i=0;i<doctorList.size();i++)
				{
				   Doctor doctor=(Doctor)doctorList.get(i);
				   // Builds the "fname lname" label the provider list shows; String.valueOf and
				   // append turn a null part into the text "null", so first name null and last
				   // name "Lee" gives "null Lee".
				   doctor.setName(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
				}
			}
			
			dataMap.put("providerList", doctorList);
			
            List patientList=patientManager.getPatientList();
			dataMap.put("patientList", patientList);			
			
            dataMap.put("roleid",roleid);
            
            // patientid comes from the loaded script, so pname is added only when that script was
            // found and its patient exists.
            List patientList2=patientManager.getPatientListById(patientid);
			
			if(patientList2!=null && patientList2.size()>0)
			{
				Patient patient=(Patient)patientList2.get(0);
				
				
				dataMap.put("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
			}
			
		}
		
		
		return dataMap;
	}
	
	public ModelAndView onSubmit(Object businessObject) throws ServletException {
		EScriptCommand command=(EScriptCommand)businessObject;
		EScript eScript=new EScript();
		ModelAndView mv=null;
		
		String url=null;
		
		// The practice id written back comes from the session, not from the command, so a submit
		// cannot move the script to another practice.
		if(loginuserid!=null && practiceid!=null)
		{
			// scriptid is the raw "sid" parameter; a missing or non-numeric value such as "abc"
			// makes parseInt throw NumberFormatException before anything is updated.
			eScript.setEscriptid(Integer.parseInt(scriptid));
			eScript.setPatientid(command.getPatientid());
			eScript.setPharmacyid(command.getPharmacyid());
			eScript.setPracticeid(practiceid);
			eScript.setProviderid(command.getProviderid());
			eScript.setScript(command.getScript());
			eScript.setScriptdate(command.getScriptdate());
			eScript.setScripttypeid(command.getScripttypeid());
			eScript.setStatus(command.getStatus());
			
			doctorManager.updateEScript(eScript);
			
			// A redirect follows the update, so reloading the resulting page does not resubmit the
			// form.
			url="viewescript.html";
		}
		else
		{
			url="login.html";
		}
		mv=new ModelAndView(new RedirectView(url));

		return mv;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

}
