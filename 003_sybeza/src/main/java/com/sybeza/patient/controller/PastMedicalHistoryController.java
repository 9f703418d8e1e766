/*
 * Shows and saves a patient's past-medical-history form, editing the first stored record or
 * creating one. On every request SimpleFormController first calls formBackingObject, which
 * resolves the login, patient id, practice id and existing record id into instance fields and
 * fills the command from the stored record. referenceData, when the form is shown, and onSubmit,
 * when it is posted, then read those fields. Because that state lives on the controller object
 * itself, handleRequestInternal is synchronized so that each request runs the whole sequence
 * alone.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.PastMedicalHistory;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.command.PastMedicalHistoryCommand;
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

public class PastMedicalHistoryController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	/**
	 * These fields are written by formBackingObject and read later in the same request by
	 * referenceData or onSubmit.
	 */
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	String patientid=null;
	String practiceid=null;
	/**
	 * 0 means no stored record was found, which makes onSubmit save a new record instead of
	 * updating one.
	 */
	int  pmhid = 0;

	public PastMedicalHistoryController(){
		super();		
	}
	/**
	 * Synchronizing on this controller puts requests in sequence, so the fields set for one
	 * request are not replaced by another before it reaches onSubmit.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}
	protected Object formBackingObject(HttpServletRequest request)throws Exception {
		PastMedicalHistoryCommand medicalHistoryCommand = new PastMedicalHistoryCommand();
		ModelAndView modelAndView = new ModelAndView();
		session = request.getSession();
		loginuserid=(String)session.getAttribute("userId");
		roleid=(String)session.getAttribute("roleId");
		// Reset on each request so the patient or record id from an earlier request does not carry
		// over.
		patientid=null; pmhid=0;
		if(loginuserid==null){
			loginuserid=(String)session.getAttribute("patientUid");
			patientid=loginuserid;
		}

		// Staff users name the patient through the pid parameter; for a patient login the id was
		// already set above.
		if(patientid==null){
			patientid=request.getParameter("pid");
		}
		practiceid=(String)session.getAttribute("practiceId");
		if(loginuserid!=null){


			// Only the first record fills the form, and its id is kept so that onSubmit updates
			// that record instead of adding another.
			List patientPHMList=patientManager.getPastMedicalHistoryListByPatientId(patientid);
			if(patientPHMList!=null&&patientPHMList.size()>0){
				PastMedicalHistory medicalHistory=(PastMedicalHistory)patientPHMList.get(0);
				pmhid=medicalHistory.getPmhid();
				medicalHistoryCommand.setMajorevents(medicalHistory.getMajorevents());
				medicalHistoryCommand.setAllergies(medicalHistory.getAllergies());
				medicalHistoryCommand.setMedicalprob(medicalHistory.getMedicalprob());
				medicalHistoryCommand.setFamilymedicalhist(medicalHistory.getFamilymedicalhist());
				medicalHistoryCommand.setPreventativecare(medicalHistory.getPreventativecare());
				medicalHistoryCommand.setSocialhist(medicalHistory.getSocialhist());
				medicalHistoryCommand.setNutritionhist(medicalHistory.getNutritionhist());
				medicalHistoryCommand.setDevelophist(medicalHistory.getDevelophist());
			}
			modelAndView.setViewName("pastmedicalhistory");
		}else{
			modelAndView.setViewName("index");
		}
		return medicalHistoryCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception{
		Map dataMap = new HashMap();
		// Without a login the map stays empty.
		if(loginuserid!=null){
			dataMap.put("roleid",roleid);
			if(patientid!=null){
				List patientList=patientManager.getPatientListById(patientid);

				if(patientList!=null&& patientList.size()>0){
					Patient patient=(Patient)patientList.get(0);
					dataMap.put("pid",patient.getPatientid());
					dataMap.put("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					String age=ControllerHelper.getAge(patient.getDob());
					dataMap.put("age",age);
					dataMap.put("dob",patient.getDob());
				}
				// The list is added even when the lookup found no patient.
				dataMap.put("patientList",patientList);
			}  

			// Each Doctor bean gets a display name, first and last name joined by a space, set in
			// place, so the providerList handed to the view carries the names.
			List providerList=doctorManager.getDoctorListByPracticeId(practiceid);
			if(providerList!=null&& providerList.size()>0){
				for(int i=0;i<providerList.size();i++){
					Doctor doctor=(Doctor)providerList.get(i);
					doctor.setName(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
				}
			}
			dataMap.put("providerList",providerList);

		}
		return dataMap;
	}

	/**
	 * On a POST this runs after binding; formBackingObject has already run in the same request and
	 * set the fields it reads.
	 */
	public ModelAndView onSubmit(Object command)throws ServletException{
		PastMedicalHistoryCommand medicalHistoryCommand = (PastMedicalHistoryCommand) command;
		PastMedicalHistory medicalHistory=new PastMedicalHistory();
		String redirectPath=null;
		if(loginuserid!=null&&patientid!=null){
			medicalHistory.setPatientid(patientid);
			medicalHistory.setPracticeid(practiceid);
			// The logged-in user's id is stored as the provider, and the PDF report later shows it
			// as the provider name.
			medicalHistory.setProviderid(loginuserid);
			medicalHistory.setMajorevents(medicalHistoryCommand.getMajorevents());
			medicalHistory.setAllergies(medicalHistoryCommand.getAllergies());
			medicalHistory.setMedicalprob(medicalHistoryCommand.getMedicalprob());
			medicalHistory.setFamilymedicalhist(medicalHistoryCommand.getFamilymedicalhist());
			medicalHistory.setPreventativecare(medicalHistoryCommand.getPreventativecare());
			medicalHistory.setSocialhist(medicalHistoryCommand.getSocialhist());
			medicalHistory.setNutritionhist(medicalHistoryCommand.getNutritionhist());
			medicalHistory.setDevelophist(medicalHistoryCommand.getDevelophist());
			// A positive pmhid means formBackingObject found a stored record, so that record is
			// updated; otherwise a new one is saved.
			if(pmhid>0){
				medicalHistory.setPmhid(pmhid);			
				patientManager.updatePastMedicalHistory(medicalHistory);
			}else{
				patientManager.savePastMedicalHistory(medicalHistory);
			}
			// Sends the user back to the form for the same patient, which reloads the saved
			// values.
			redirectPath = new StringBuffer("pastmedicalhistory.html?pid=").append(patientid).toString();
		}else{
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
