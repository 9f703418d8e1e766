/*
 * Deletes one vaccine type for a logged-in admin and redirects to the vaccine type list. When the
 * session has no "adminUid", it redirects to the admin login page instead. The "vid" parameter is
 * resolved through DoctorManager, and only the first vaccine type in the returned list is deleted.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.VaccineType;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeleteVaccineTypeController extends SimpleFormController {
	
	/**
	 * Injected by setDoctorManager; it serves both the lookup and the delete.
	 */
	private DoctorManager doctorManager;
	
	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		new ModelAndView();
		HttpSession session = request.getSession();
		String redirectPath = null;
		String loginuserid=(String) session.getAttribute("adminUid");
		
		if(loginuserid != null){
			String vaccinetypeid=request.getParameter("vid");
			List vaccinetypeList=doctorManager.getVaccineTypeListById(vaccinetypeid);
			// If the lookup returns null or an empty list, nothing is deleted, but the user is
			// still sent to the vaccine type list.
			if(vaccinetypeList!=null && vaccinetypeList.size()>0){
				VaccineType vaccineType=(VaccineType)vaccinetypeList.get(0);
				doctorManager.deleteVaccineType(vaccineType);
			}
			
			redirectPath = "viewvaccinetype.html";
		} else {
			redirectPath = "adminlogin.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
}

}
