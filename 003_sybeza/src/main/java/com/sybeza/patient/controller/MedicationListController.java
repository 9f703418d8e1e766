/*
 * Lists every prescription of one patient for a staff login or a logged-in patient, each with a
 * joined medicine-name string and its provider's name. Staff choose the patient with the pid
 * parameter. A patient session uses its own patientUid, so a patient sees only their own list.
 * Patient header fields, listSize, prescriptionList and roleid go into the model for the
 * patientrxlist view; with no login the index view is used.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Madicine;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.Prescription;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * @create MedicationListController class is used to fetch patient wise prescription
 */
public class MedicationListController extends SimpleFormController {
	
	private PatientManager patientManager;
	
	private DoctorManager doctorManager;
	
	/**
	 * @create handleRequest is used to fetch the prescription list of a patient
	 */
	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		ModelAndView mav=new ModelAndView();
		HttpSession session = request.getSession();
        String loginuserid = (String) session.getAttribute("userId");
        String roleid = (String) session.getAttribute("roleId");
        String patientid = null;
        // With no staff login, fall back to the patient login, whose id then fixes the patient and
        // overrides any pid parameter.
        if (loginuserid == null ) 
        {
        	loginuserid = (String) session.getAttribute("patientUid");
        	patientid=loginuserid;
         }
         if (loginuserid != null) 
         {
        	 if(patientid == null)
        	 {
        		patientid = request.getParameter("pid");
        	 }
        	 List patientlst = patientManager.getPatientListById(patientid);
        	 if (patientlst != null && patientlst.size() > 0)
     		 {
     			 Patient patient = (Patient) patientlst.get(0);
     			mav.addObject("pid",patient.getPatientid());
     			mav.addObject("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
     			String age = ControllerHelper.getAge(patient.getDob());
     			mav.addObject("age", age);
     			mav.addObject("dob", patient.getDob());
     		  }
        	 List prescriptionlst = patientManager.getPatientPrescriptionListByPatientId(patientid);
        	 // listSize is passed as a String, "0" when the patient has no prescriptions.
        	 int listsize = prescriptionlst.size();
        	 mav.addObject("listSize", String.valueOf(listsize));
        	 if (prescriptionlst != null && prescriptionlst.size() > 0)
        	 {
        		 // Each prescription costs two more service calls, one for its medicines and one
        		 // for its provider, so the work grows with the number of prescriptions.
        		 for(int i=0; i<prescriptionlst.size(); i++)
        		 {
        			Prescription prescription=(Prescription)prescriptionlst.get(i);
	        		 List madicinelst = patientManager.getMadicineListByPrescriptionId(String.valueOf(prescription.getPrescriptionid()));
	        		 if(madicinelst !=null && madicinelst.size()>0)
	        		 {
	        			 // Names are joined in list order, each followed by ", ", so medicines A
	        			 // and B give "A, B, "; a prescription with no medicines keeps whatever
	        			 // medicinename it was loaded with.
	        			 String madicinename="";
	        			 for(int j=0; j<madicinelst.size(); j++)
	        			 {
	        				 Madicine madicine=(Madicine)madicinelst.get(j);
	        				 madicinename=new StringBuffer(String.valueOf(madicinename)).append(madicine.getMadicinename()).append(", ").toString();
	        			 }
	        			 prescription.setMedicinename(madicinename);
	        		 }
	        		 // The provider name is first name, space, last name of the first matching
	        		 // doctor; when none is found it stays as loaded.
	        		 List providerlist = doctorManager.getDoctorListById(prescription.getProviderid());
					if(providerlist !=null && providerlist.size() >0)
					{
						Doctor doctor=(Doctor)providerlist.get(0);
						prescription.setProvidername(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
					}
	        		 
        		 }
        	 }
        	 mav.addObject("prescriptionList", prescriptionlst);
	    	 mav.setViewName("patientrxlist");
	    	 mav.addObject("roleid", roleid);
	     }else
	     {
	    	mav.setViewName("index");
	     }
		return mav;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
