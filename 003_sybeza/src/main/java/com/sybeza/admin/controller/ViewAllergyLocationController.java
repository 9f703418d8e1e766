/*
 * Shows the allergy location list to a logged-in admin, overriding handleRequest so the form
 * workflow is not used.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewAllergyLocationController extends SimpleFormController {
	private DoctorManager doctorManager;

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String adminUid = (String) session.getAttribute("adminUid");
		

		// Only the presence of the "adminUid" session attribute is checked; otherwise the "index"
		// view is returned with no model data and DoctorManager is not called.
		if (adminUid != null) {
			modelAndView.setViewName("viewallergylocation");
			
			List allergylocationList = doctorManager.getAllergyLocationList();
			modelAndView.addObject("allergylocationList", allergylocationList);
		} else {
			modelAndView.setViewName("index");
		}
		return modelAndView;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
