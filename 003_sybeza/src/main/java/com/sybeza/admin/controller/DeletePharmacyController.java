/*
 * Deletes one pharmacy for a logged-in admin and redirects to the pharmacy list. When the session
 * has no "adminUid", it redirects to the admin login page instead. The "pid" parameter is looked
 * up through DoctorManager, and only the first pharmacy returned is deleted.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Pharmacy;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeletePharmacyController extends SimpleFormController {
	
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
			
			String pharmacyid =request.getParameter("pid");
			
			List pharmacyList=doctorManager.getPharmacyListById(pharmacyid);
			// With no match the delete is skipped, and the user still lands on the pharmacy list.
			if(pharmacyList!=null && pharmacyList.size()>0){
				Pharmacy pharmacy=(Pharmacy)pharmacyList.get(0);
				doctorManager.deletePharmacy(pharmacy);
			}
			
			redirectPath = "viewpharmacy.html";
		} else {
			redirectPath = "adminlogin.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
}


}
