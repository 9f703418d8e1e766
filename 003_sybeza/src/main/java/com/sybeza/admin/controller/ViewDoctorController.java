/*
 * Serves the admin page listing doctors and fills in each one before display: it joins the
 * non-null first, middle and last names into a display name, then looks up the doctor's
 * information record and copies the specialty name and the practice name and title from the first
 * matches. Without an admin id in the session it returns the index view instead. Each doctor costs
 * up to three extra manager calls.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewDoctorController extends SimpleFormController{
	private DoctorManager doctorManager;
	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String adminUid = (String)session.getAttribute("adminUid");
		if(adminUid!=null){
			modelAndView.setViewName("viewdoctor");
			List<Doctor> doctorList = this.doctorManager.getDoctorList();
			if(doctorList!=null&&doctorList.size()>0){
			for(int i=0;i<doctorList.size();i++){
				Doctor doctor = doctorList.get(i);
				// Each null part is skipped and parts after the first get a leading space, so
				// first 'Ann', middle null, last 'Lee' gives 'Ann Lee', while a null first name
				// with last 'Lee' gives ' Lee'.
				String docname="";
				if(doctor.getFname()!=null){
				docname = doctor.getFname();
				}
				if(doctor.getMname()!=null){
					docname=docname+" " + doctor.getMname() ;
					}
				if(doctor.getLname()!=null){
					docname=docname+" " + doctor.getLname();
					}
				doctor.setName(docname);
				List<DoctorInformation> doctorinfoList = this.doctorManager.getDoctorInfoListById(doctor.getUserid());
				// Specialty and practice ids come only from the first information record; with no
				// record the doctor keeps its existing specialty and practice fields.
				if(doctorinfoList!=null&&doctorinfoList.size()>0){
					DoctorInformation doctorInformation = doctorinfoList.get(0);
					List<Specialty> specialityList = this.doctorManager.getSpecialtyListById(String.valueOf(doctorInformation.getSpecialityid()));
					if(specialityList!=null&&specialityList.size()>0){
						Specialty specialty = specialityList.get(0);
						doctor.setSpecialtyname(specialty.getSpecialityname());
					}
					List<Practice> practiceList = this.doctorManager.getPracticeListById(String.valueOf(doctorInformation.getPracticeid()));
					if(practiceList!=null&&practiceList.size()>0){
						Practice practice  = practiceList.get(0);
						doctor.setPracticename(practice.getPracticename());
						doctor.setPracticetitle(practice.getPracticetitle());
					}
				}
				
				
			}
			}
			modelAndView.addObject("doctorList",doctorList);
		}
		else{
			modelAndView.setViewName("index");
		}
		return modelAndView;
		
	}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
