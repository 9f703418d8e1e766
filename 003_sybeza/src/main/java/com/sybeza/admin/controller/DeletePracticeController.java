/*
 * Deletes one practice for a logged-in admin and redirects to the practice list. Without
 * "adminUid" in the session it redirects to the admin login page instead. The practice id arrives
 * as the "pid" parameter and is looked up through DoctorManager, and only the first practice
 * returned is deleted.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeletePracticeController extends SimpleFormController {
	
	
	/**
	 * Injected by setDoctorManager; it serves both the lookup and the delete.
	 */
	private DoctorManager doctorManager;

	public ModelAndView handleRequest(HttpServletRequest request,
	HttpServletResponse response) throws Exception {
			ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String redirectPath = null;
		String loginuserid = (String) session.getAttribute("adminUid");
		if (loginuserid != null) {
			
			String pracid =request.getParameter("pid");
			
			List practiceList=doctorManager.getPracticeListById(pracid);
			// A null or empty lookup result means nothing is deleted, yet the redirect still goes
			// to the practice list.
			if(practiceList!=null && practiceList.size()>0){
				Practice practice=(Practice)practiceList.get(0);
				doctorManager.deletePractice(practice);
			}
			
			redirectPath = "viewpractice.html";
		} else {
			redirectPath = "adminlogin.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
}

}
