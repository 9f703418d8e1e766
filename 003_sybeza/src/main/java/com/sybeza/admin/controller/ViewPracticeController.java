/*
 * Serves the admin page listing practices: with an admin id in the session it loads all practices
 * and labels each with the full name of the doctor whose user id it carries, otherwise it returns
 * the index view. One doctor lookup runs per practice.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewPracticeController  extends SimpleFormController{
	private DoctorManager doctorManager;
	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String adminUid = (String)session.getAttribute("adminUid");
		if(adminUid!=null){
			modelAndView.setViewName("viewpractice");
			List<Practice> practiceList = this.doctorManager.getPracticeList();
			if(practiceList!=null&&practiceList.size()>0){
			for(int i=0;i<practiceList.size();i++){
				Practice practice = practiceList.get(i);
				// Only the first doctor returned is used; a practice with no matching doctor keeps
				// its existing name.
				List<Doctor>docList = this.doctorManager.getDoctorListById(practice.getUserid());
				if(docList!=null&&docList.size()>0){
					Doctor doctor = docList.get(0);
					// Null parts are skipped and each later part gets a leading space, so first
					// 'Raj' and last 'Das' give 'Raj Das'.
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
					practice.setName(docname);
				}
				
			}
			}
			modelAndView.addObject("practiceList",practiceList);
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
