/*
 * Deletes one prescription and its medicines for a logged-in user, then redirects back to that
 * patient's prescription list. The prescription is looked up by the presid parameter. It is
 * removed only when ControllerHelper.isRecordOf matches its patient and practice against the pid
 * parameter and the session's practiceId. Its medicines are then fetched by the same presid and
 * deleted one at a time. Without a userId in the session the request goes to login.html instead.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.Madicine;
import com.sybeza.patient.bean.Prescription;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeletePatientMedicationListController extends SimpleFormController 
{
	private PatientManager patientManager;

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		ModelAndView modelAndView 		= new ModelAndView();
		
		HttpSession session 		= request.getSession();
		String userid			    = (String)session.getAttribute("userId");
		String roleid               = (String)session.getAttribute("roleId");
		
		String redirectPath			= null;
		
		if(userid!=null)
		{
			String patientid    	= request.getParameter("pid");
			String presid			= request.getParameter("presid");

			
			// Without presid nothing is deleted, but the redirect to the prescription list below
			// still happens.
			if(presid!=null)
			{
				List prescriptionList = patientManager.getPatientPrescriptionListById(presid);
				
				// Only the first row of the lookup is checked and used. A null or empty list, or a
				// prescription of another patient or practice, skips both the prescription delete
				// and the medicine deletes.
				if(prescriptionList!=null && prescriptionList.size()>0 && ControllerHelper.isRecordOf(((Prescription)prescriptionList.get(0)).getPatientid(),
						((Prescription)prescriptionList.get(0)).getPracticeid(), patientid, (String)session.getAttribute("practiceId")))
				{
					Prescription prescription = (Prescription)prescriptionList.get(0);
					patientManager.deletePatientPrescription(prescription);
					
					// Medicines are found by the same presid string, not through the deleted bean,
					// and each is deleted in list order.
					List medicineList = patientManager.getMadicineListByPrescriptionId(presid);
					
					if(medicineList!=null && medicineList.size()>0)
					{
						for(int i=0;i<medicineList.size();i++)
						{
							Madicine madicine = (Madicine)medicineList.get(i);
							patientManager.deleteMadicine(madicine);
						}
					}
					
				}
				
			}
			
			// pid is appended exactly as received; when it is absent, StringBuffer.append(String)
			// writes "null", giving patientrxlist.html?pid=null.
			redirectPath = new StringBuffer("patientrxlist.html?pid=").append(patientid).toString();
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
}
