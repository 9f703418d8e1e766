/*
 * Builds the model for the medical chart details view of one patient. handleRequest finds the
 * caller in the session: a staff user under userId, or else a patient under patientUid. With
 * neither, it sends the request to the index view. Otherwise it loads the patient header from
 * PatientManager, then the chart named by the mcid parameter, then the chart's provider name from
 * DoctorManager. Both managers must be injected through the setters before any request.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientMadicalChart;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewPatientMedicalChartDetailsController extends SimpleFormController {
	private PatientManager patientManager;
	private DoctorManager doctorManager;
	@Override
	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView=new ModelAndView();
		HttpSession session=request.getSession();
		String userid=(String)session.getAttribute("userId");
		String roleid=(String)session.getAttribute("roleId");
		
		String patientid=null;
		// A patient session is pinned to its own id; only a session with userId may choose the
		// patient through the pid parameter below.
		if(userid==null){
			userid=(String)session.getAttribute("patientUid");
			patientid=userid;
		}
		if(userid!=null){
			if(patientid==null){
				patientid=request.getParameter("pid");
			}
			if(patientid!=null){
				List patientList=patientManager.getPatientListById(patientid);
				if(patientList!=null && patientList.size()>0){
					Patient patient=(Patient)patientList.get(0);
					modelAndView.addObject("pid",patient.getPatientid());
					// String.valueOf turns a null first name into the text "null" rather than
					// throwing; for example Ann and Lee give "Ann Lee".
					modelAndView.addObject("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					String age=ControllerHelper.getAge(patient.getDob());
					modelAndView.addObject("age",age);
					modelAndView.addObject("dob",patient.getDob());
					
				}
			}
			// The view name is set whether or not a patient was found, so a missing or unknown pid
			// still renders the details page without the header fields.
			modelAndView.setViewName("patientmchartdetails");
			String mChartid=request.getParameter("mcid");
			if(mChartid!=null){
				List mChartList=patientManager.getPatientMadicalChartListById(mChartid);
				// In a patient session, a chart whose patientid differs from the session id,
				// ignoring case, is emptied, so the view gets an empty list instead of that chart.
				if(session.getAttribute("userId")==null && mChartList.size()>0 && !patientid.equalsIgnoreCase(((PatientMadicalChart)mChartList.get(0)).getPatientid()))
					mChartList.clear();
				if(mChartList!=null && mChartList.size()>0){
					modelAndView.addObject("mcid",mChartid);
					PatientMadicalChart madicalChart=(PatientMadicalChart)mChartList.get(0);
					// Only the first chart and the first matching doctor are used, and the
					// provider name is written onto the chart object itself, so the view reads it
					// from mChartList.
					List providerList=doctorManager.getDoctorListById(madicalChart.getProviderid());
					if(providerList!=null && providerList.size()>0){
						Doctor doctor=(Doctor)providerList.get(0);
							madicalChart.setProvidername(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
					}
				}
				// The list is added only when mcid was given, and even when it is empty.
				modelAndView.addObject("mChartList",mChartList);
			}
			// The roleId attribute is passed to the view as it is read from the session.
			modelAndView.addObject("roleid",roleid);

		}else{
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
