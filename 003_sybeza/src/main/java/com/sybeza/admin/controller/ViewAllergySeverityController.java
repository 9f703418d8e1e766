/*
 * Serves the admin page listing allergy severities: an admin id in the session selects the
 * viewallergyseverity view with the manager's list, and its absence selects index with no model
 * data.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewAllergySeverityController extends SimpleFormController {
	private DoctorManager doctorManager;

	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		// Only the attribute's presence decides the branch; getSession creates a session if none
		// exists, so a new visitor falls through to index.
		String adminUid = (String) session.getAttribute("adminUid");
		if (adminUid != null) {
			modelAndView.setViewName("viewallergyseverity");
			List allergyseverityList = this.doctorManager
					.getAllergySeverityList();
			modelAndView.addObject("allergyseverityList", allergyseverityList);
		} else {
			modelAndView.setViewName("index");
		}
		return modelAndView;

	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
