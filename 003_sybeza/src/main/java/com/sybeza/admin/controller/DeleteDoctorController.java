/*
 * Handles an admin request that removes a doctor and that doctor's linked records, then redirects.
 * Without "adminUid" in the session the browser is sent to the admin login page and nothing is
 * deleted. With it, the "docid" parameter is looked up through DoctorManager once for each of five
 * record kinds, and the first match of each kind is deleted. Every path ends in a redirect, never
 * a rendered view.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorAssociation;
import com.sybeza.doctor.bean.DoctorAward;
import com.sybeza.doctor.bean.DoctorEducation;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeleteDoctorController extends SimpleFormController {
	
	/**
	 * Injected through setDoctorManager; every lookup and delete below goes through it, so it must
	 * be set before the first request.
	 */
	private DoctorManager doctorManager;
	
	public ModelAndView handleRequest(HttpServletRequest request,
	HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String redirectPath = null;
		String loginuserid = (String) session.getAttribute("adminUid");
		if (loginuserid != null) {
			
			// When "docid" is absent, no lookup runs, but the redirect still goes to the doctor
			// list page.
			String doctorid =request.getParameter("docid");
			if(doctorid != null){
				
				// Each kind is looked up and deleted on its own, so a missing doctor row does not
				// stop the information, award, association and education deletes. Only element 0
				// of each list is deleted.
				List doctorList=doctorManager.getDoctorListById(doctorid);
				if(doctorList!=null && doctorList.size()>0){
					Doctor doctor=(Doctor)doctorList.get(0);
					doctorManager.deleteDoctor(doctor);
				}
				
				List doctorInfoList=doctorManager.getDoctorInfoListById(doctorid);
				if(doctorInfoList!=null && doctorInfoList.size()>0){
					DoctorInformation doctorInformation=(DoctorInformation)doctorInfoList.get(0);
					doctorManager.deleteDoctorInformation(doctorInformation);
				}
				
				List doctorAwardList=doctorManager.getDoctorAwardListById(doctorid);
				if(doctorAwardList!=null && doctorAwardList.size()>0){
					DoctorAward doctorAward=(DoctorAward)doctorAwardList.get(0);
					doctorManager.deleteDoctorAward(doctorAward);
				}
				
				List doctorAssociationList=doctorManager.getDoctorAssociationListById(doctorid);
				if(doctorAssociationList!=null && doctorAssociationList.size()>0){
					DoctorAssociation doctorAssociation=(DoctorAssociation)doctorAssociationList.get(0);
					doctorManager.deleteDoctorAssociation(doctorAssociation);
				}
				
				List doctorEducationList=doctorManager.getDoctorEducationListById(doctorid);
				if(doctorEducationList!=null && doctorEducationList.size()>0){
					DoctorEducation doctorEducation=(DoctorEducation)doctorEducationList.get(0);
					doctorManager.deleteDoctorEducation(doctorEducation);
				}
			}
			
			redirectPath = "viewdoctor.html";
		} else {
			redirectPath = "adminlogin.html";
		}
		// Because this is a redirect, the browser issues a fresh GET, and reloading the resulting
		// page does not repeat the delete.
		return new ModelAndView(new RedirectView(redirectPath));
}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
}

}
