/*
 * Lets a logged-in user edit one patient's demographic record through a Spring
 * SimpleFormController. formBackingObject works out the user and the patient from the session and
 * the pid parameter. It copies the stored Patient into a PatientCommand and keeps on the
 * controller the columns the form does not carry. referenceData reads those same fields to add the
 * patient's name, age and birth date to the model. onSubmit joins the submitted command with the
 * kept columns into a new Patient, saves it and redirects, so it writes back whatever the latest
 * formBackingObject call stored.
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
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Edit Patient Info Controller
 */
public class EditPatientInfoController extends SimpleFormController {
	
	private PatientManager patientManager;
	
	/**
	 * Written by formBackingObject and read by referenceData and onSubmit; they carry the user,
	 * the patient id and the unedited columns from form load to submit.
	 */
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null; 
	String patientid = null;
	int status;
	String createdby = null;
	String creationdate = null;
	String password = null;
	String reminderstatus = null;
	
	/**
	 * Synchronized on the controller, so only one request at a time runs form load, reference data
	 * or submit through this shared instance.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	protected Object formBackingObject(HttpServletRequest request)  throws Exception {
		PatientCommand command = new PatientCommand();
		ModelAndView mv = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("userId");
		roleid = (String)session.getAttribute("roleId");
		// Reset first: otherwise the null check below would skip pid and keep an id stored by an
		// earlier request.
		patientid = null;
		// A patient session has no userId but has a patientUid, and the patient then edits their
		// own record with pid ignored. Example: patientUid "p7" with pid=42 gives loginuserid and
		// patientid "p7", while a staff session with userId "d1" and pid=42 gives "d1" and "42".
		if(loginuserid == null){
			loginuserid = (String) session.getAttribute("patientUid");
			patientid = loginuserid;
		}
		if(patientid == null){
			patientid = request.getParameter("pid"); 			
		}
		// With no logged-in id of either kind nothing is loaded and an empty command is returned.
		if(loginuserid != null){
			mv.setViewName("editpatientinfo");
			
			List plist = patientManager.getPatientListById(patientid);
			// Only the first match is used; an empty list leaves the command blank.
			if(plist != null && plist.size() > 0){
				Patient patient = (Patient) plist.get(0);
				// Password, reminder status, status, creator and creation date are not on the
				// form, so they are held in fields and written back unchanged by onSubmit.
				password = patient.getPassword();
				reminderstatus = patient.getReminderstatus();
				command.setFname(patient.getFname());
				command.setLname(patient.getLname());
				command.setDob(patient.getDob());
				command.setPatientemail(patient.getPatientemail());
				command.setPhone(patient.getPhone());
				command.setAddress(patient.getAddress());
				command.setSex(patient.getSex());
				command.setAddress2(patient.getAddress2());
				command.setCity(patient.getCity());
				command.setCountry(patient.getCountry());
				command.setFax(patient.getFax());
				command.setState(patient.getState());
				command.setZip(patient.getZip());
				status = patient.getStatus();
				createdby = patient.getCreatedby();
				creationdate = patient.getCreatedate();
				command.setMob(patient.getMob());
			}
		}else{
			mv.setViewName("index");
		}
		return command;
	}
	
	/**
	 * Builds the view model from the fields set by formBackingObject, not from this request, and
	 * queries the patient again. pname joins the names with a space, so "Ann" and "Lee" give "Ann
	 * Lee", and a null name part shows as "null". patientList is added even when the lookup finds
	 * nothing.
	 */
	@SuppressWarnings("unchecked")
	protected Map referenceData(HttpServletRequest request)  throws Exception {
		Map modelmap = new HashMap();
		if(loginuserid != null){
			modelmap.put("roleid", roleid);
			if(patientid != null){
				List plist = patientManager.getPatientListById(patientid);
				if(plist != null && plist.size() > 0){
					Patient p = (Patient)plist.get(0);
					modelmap.put("pid", p.getPatientid());
					modelmap.put("pname", new StringBuffer(String.valueOf(p.getFname())).append(" ")
											.append(p.getLname()).toString());
					String age = ControllerHelper.getAge(p.getDob());
					modelmap.put("age", age);
					modelmap.put("dob",p.getDob());
				}
				modelmap.put("patientList", plist);
			}
		}
		return modelmap;
	}
	
	/**
	 * Builds a fresh Patient rather than loading the stored one, so every column comes either from
	 * the command or from the fields kept at load time.
	 */
	public ModelAndView onSubmit(Object obj)  throws ServletException {
		
		PatientCommand command = (PatientCommand) obj;
		Patient patient = new Patient();
		
		String urlPath = null;
		if(loginuserid != null){
			patient.setPatientid(patientid);
			patient.setPassword(password);
			patient.setReminderstatus(reminderstatus);
			patient.setCreatedby(createdby);
			patient.setCreatedate(creationdate);
			patient.setStatus(status);
			patient.setPatientemail(command.getPatientemail());
			patient.setFname(command.getFname());
			patient.setLname(command.getLname());
			patient.setAddress(command.getAddress());
			patient.setAddress2(command.getAddress2());
			patient.setCity(command.getCity());
			patient.setState(command.getState());
			patient.setCountry(command.getCountry());
			patient.setZip(command.getZip());
			patient.setPhone(command.getPhone());
			patient.setMob(command.getMob());
			patient.setFax(command.getFax());
			patient.setDob(command.getDob());
			patient.setSex(command.getSex());
		
			patientManager.updatePatient(patient);
			
			// Example: patientid "42" redirects to patientbasicinfo.html?pid=42.
			urlPath = new StringBuffer("patientbasicinfo.html?pid=").append(patientid).toString();
			
		}else{
			// No user was found at load time, so nothing is saved.
			urlPath = "login.html";
		}
		return new ModelAndView(new RedirectView(urlPath));
	}
	
	private String generateUserid(String fname, String lname){
		String uid = null;
		//generating random number
		int size = 3;
		String number = ControllerHelper.randamText(size);
		//getting first character of first name
		if(fname.length() > 1){
			fname = fname.substring(0,1);
		}
		uid = new StringBuffer(String.valueOf(fname)).append(lname).append(number).toString();
		//checking id existance
		boolean flag =  patientManager.checkPatient(uid);
		//if exist re-generate userid
		if(flag){
			uid = generateUserid(fname, lname);
		}
		return uid;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
