/*
 * Shows one prescription with its medicines and provider name to either a staff login or a
 * logged-in patient. A staff session (userId) picks the patient by the pid parameter and any
 * prescription by presid. A patient session (patientUid) is fixed to its own id and sees the
 * prescription only if it belongs to that patient. Patient header fields go into the model, and
 * when presid is given the prescription list goes to the patientrxdetails view.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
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
 * @create  MedicationDetailsController class is used to fetch medication prescription details
 */
public class MedicationDetailsController extends SimpleFormController {
	
	private PatientManager patientManager;
	
	private DoctorManager doctorManager;
	
	/**
	 * @create handleRequest is used to fetch the details of one patient prescription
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
        // With no staff login, fall back to the patient login, whose id also becomes the patient
        // shown, so pid is ignored for patients.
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
			String prescriptionid = request.getParameter("presid");
			if (prescriptionid != null) 
			{
				List prescriptionlist = patientManager.getPatientPrescriptionListById(prescriptionid);
				// For a patient session the prescription must belong to that patient, compared
				// case-insensitively; otherwise the list is cleared and the view gets an empty
				// prescriptionList. Staff sessions skip this check.
				if (session.getAttribute("userId") == null && prescriptionlist.size() > 0 && !patientid.equalsIgnoreCase(((Prescription) prescriptionlist.get(0)).getPatientid()))
					prescriptionlist.clear();
				if (prescriptionlist != null && prescriptionlist.size() > 0)
				{
					Prescription prescription = (Prescription) prescriptionlist.get(0);
					
					// Medicines and the provider's name are attached to the prescription object
					// itself, so the view reads them through prescriptionList.
					List medilist = patientManager.getMadicineListByPrescriptionId(prescriptionid);
			        prescription.setMedicineList(medilist);
			        
			        // The display name is first name, space, last name of the first matching
			        // doctor; if none is found the prescription keeps the name it was loaded with.
			        List providerlist = doctorManager.getDoctorListById(prescription.getProviderid());
					if(providerlist !=null && providerlist.size() >0)
					{
						Doctor doctor=(Doctor)providerlist.get(0);
						prescription.setProvidername(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
					}
			      }
				// presid is echoed back as given, even when the list was cleared or empty.
				mav.addObject("presid", prescriptionid);
		        mav.addObject("prescriptionList", prescriptionlist);
				mav.setViewName("patientrxdetails");
				mav.addObject("roleid", roleid);
			}
        }
        else
        {
        	// Neither a staff nor a patient login is in the session.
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
