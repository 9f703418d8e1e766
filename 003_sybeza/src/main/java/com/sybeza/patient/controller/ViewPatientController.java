/*
 * Lists every patient on the viewpatient view for a session holding a staff userId, and passes the
 * session's role along for the page. Without a userId, the index view is returned and no lookup is
 * made.
 */
package com.sybeza.patient.controller;

import com.sybeza.patient.service.PatientManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewPatientController extends SimpleFormController {
	private PatientManager patientManager;

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();

		String userid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");

		if (userid != null) {
			modelAndView.setViewName("viewpatient");
			List patientList = new ArrayList();
			// Unfiltered: this view has no search parameters, unlike the chart search.
			patientList = patientManager.getPatientList();
			modelAndView.addObject("roleid", roleid);
			modelAndView.addObject("patientList", patientList);

		} else {
			modelAndView.setViewName("index");
		}
		return modelAndView;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
