/*
 * Shows the details of one immunization, chosen by the immunId parameter, in the
 * patientimmundetails view. The patient header values (name, age, date of birth) are resolved the
 * same way as on the immunization list page. A patient login sees the record only if it belongs to
 * that patient; otherwise the list is emptied before rendering. Each remaining record is given its
 * vaccine type, lot and provider names from DoctorManager, and a session with no login gets the
 * index view.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.VaccineLot;
import com.sybeza.doctor.bean.VaccineType;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientImmunization;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class PatientImmunizationsDetailsController extends SimpleFormController {

	
	 private PatientManager patientManager;
         private DoctorManager doctorManager;
	
        /**
         * Replaces the form workflow, so each request is handled here directly, with no binding or
         * validation.
         */
        public ModelAndView handleRequest(HttpServletRequest request, 
                       HttpServletResponse response) throws Exception {
	
        ModelAndView modelAndView = new ModelAndView();
	
	
	HttpSession session = request.getSession();
	
	String userid = (String)session.getAttribute("userId");
	String roleid = (String)session.getAttribute("roleId");
        String patientid = null;
        // A patient login supplies both the login and the patient id; staff get the patient from
        // pid below.
        if(userid ==null)
        {
            userid = (String)session.getAttribute("patientUid");
            
            patientid = userid;  
       }
	
	if(userid!=null)
	{
            
             if(patientid==null)
             {
                patientid = request.getParameter("pid");
            }
             // Loads the header patient only; the record itself is chosen by immunId, not by this
             // patient id.
             List patientList = patientManager.getPatientListById(patientid);
         
            if(patientList != null && patientList.size()>0)
            {
                Patient patient = (Patient)patientList.get(0);
               
                modelAndView.addObject("pid", patient.getPatientid());
                modelAndView.addObject("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
               
                String age = ControllerHelper.getAge(patient.getDob());
                
                modelAndView.addObject("age", age);
                modelAndView.addObject("dob", patient.getDob());
            }
        
            // immunId is echoed back to the view and selects the record list, which is expected to
            // hold one entry.
            String immunId = request.getParameter("immunId");
            modelAndView.addObject("immunId", immunId);
            List patientImmunizationList = patientManager.getPatientImmunizationListById(immunId);
            // Applies only to patient logins, where userId is absent. Only the first record is
            // compared, ignoring case, with the session patient. For example, patient p1 asking
            // for an immunId that belongs to p2 gets an empty list and listSize "0". Staff
            // sessions skip the check.
            if(session.getAttribute("userId")==null && patientImmunizationList.size()>0 && !patientid.equalsIgnoreCase(((PatientImmunization)patientImmunizationList.get(0)).getPatientid()))
                patientImmunizationList.clear();
             // Counted after the ownership check, so a rejected record shows as zero rows.
             int listSize = patientImmunizationList.size();
            modelAndView.addObject("listSize", String.valueOf(listSize));
            
            if(patientImmunizationList!=null && patientImmunizationList.size()>0)
            {
                // Same enrichment as on the list page: three DoctorManager lookups per record,
                // each copying the first match's name onto the bean.
                for(int i=0; i<patientImmunizationList.size(); i++)
                {
                    PatientImmunization patientImmunization = (PatientImmunization)patientImmunizationList.get(i);
                    
                    List vaccinetypeList =  doctorManager.getVaccineTypeListById(String.valueOf(patientImmunization.getVaccinetypeid()));
                    
                    if(vaccinetypeList!=null && vaccinetypeList.size()>0)
                    {
                        VaccineType vaccineType = (VaccineType)vaccinetypeList.get(0);
                        
                        patientImmunization.setVaccinetypename(vaccineType.getVaccinetypename());
                       
                    }
                    List vaccineLotList =  doctorManager.getVaccineLotListById(String.valueOf(patientImmunization.getVaccinelotid()));
                    
                    if(vaccineLotList!=null && vaccineLotList.size()>0)
                    {
                        VaccineLot vaccineLot = (VaccineLot)vaccineLotList.get(0);
                       
                       patientImmunization.setVaccinelotname(vaccineLot.getLotname());
                       
                    }
                     // A provider id with no matching doctor leaves providername unset for that
                     // record.
                     List providerList = doctorManager.getDoctorListById(patientImmunization.getProviderid());
                    if(providerList!=null && providerList.size()>0)
                    {   Doctor doctor = (Doctor)providerList.get(0);
                       patientImmunization.setProvidername(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
                       
                    }
                }
            }
            modelAndView.addObject("patientImmunizationList", patientImmunizationList);
            // roleid goes into the model alongside the list so the details page can tell staff
            // from patient sessions.
            modelAndView.setViewName("patientimmundetails");
            modelAndView.addObject("roleid", roleid);
        }
        else
        {
            
                
                // Without a login no lookup happens and only the index view name is set.
                modelAndView.setViewName("index");
        }	

return modelAndView;
} 


public void setPatientManager(PatientManager patientManager) {
this.patientManager = patientManager;
}

public void setDoctorManager(DoctorManager doctorManager) {
this.doctorManager = doctorManager;
}

}
