/*
 * Lists the e-scripts of the session user's practice for the "viewescript" view, each with
 * readable names attached. The practice id is read from the session, and the scripts are fetched
 * through DoctorManager. For each script, four lookups fill in the script type, pharmacy, patient
 * and provider names, and the patient lookup goes through the separate PatientManager. Both
 * managers are injected by setter and must be set before a request is handled. Requests without a
 * session user id go to "index".
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.bean.Pharmacy;
import com.sybeza.doctor.bean.ScriptType;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewEscriptController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;

	public ModelAndView handleRequest(HttpServletRequest request ,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String)session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String practiceid = (String)session.getAttribute("practiceId");
	
		if (userid != null) {
			modelAndView.setViewName("viewescript");
			List scriptList = doctorManager.getEScriptListByPracticeId(practiceid);
			if (scriptList != null && scriptList.size() > 0) {
				for (int i = 0; i < scriptList.size(); i++) {
					EScript script = (EScript)scriptList.get(i);
					// The script text is cut to its first 20 characters, so a 50-character script
					// shows only characters 0 to 19; the EScript objects are changed in place.
					if (script.getScript().length() > 20) {
						script.setScript(script.getScript().substring(0, 20));
					}
					// Each lookup uses only the first row returned and leaves the field untouched
					// when nothing comes back.
					List scripttypeList = doctorManager.getScriptTypeListById(String.valueOf(script.getScripttypeid()));
					if (scripttypeList != null && scripttypeList.size() > 0) {
						ScriptType scriptType = (ScriptType)scripttypeList.get(0);
						script.setScripttype(scriptType.getScripttypename());
					}
					List pharmacyList = doctorManager.getPharmacyListById(String.valueOf(script.getPharmacyid()));
					if (pharmacyList != null && pharmacyList.size() > 0) {
						Pharmacy pharmacy = (Pharmacy)pharmacyList.get(0);
						script.setPharmacyname(pharmacy.getPharmacyname());
					}
					List patientList = patientManager.getPatientListById(script.getPatientid());
					if (patientList != null && patientList.size() > 0 ) {
						Patient patient = (Patient)patientList.get(0);
						// Patient and provider names are both built as first name, a space, then
						// last name.
						script.setPatientname(new StringBuffer().append(patient.getFname()).append(" ").append(patient.getLname()).toString());
					}
					List providerList = doctorManager.getDoctorListById(script.getProviderid());
					if (providerList != null && providerList.size() > 0) {
						Doctor doctor = (Doctor)providerList.get(0);
						script.setProvidername(new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
					}
				}				
			}
			// The list goes into the model as the manager returned it, so the view must cope with
			// an empty list.
			modelAndView.addObject("scriptList", scriptList);
			modelAndView.addObject("roleid", roleid);
		} else {
			modelAndView.setViewName("index");
		}
		
		return modelAndView;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
