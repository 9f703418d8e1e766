/*
 * Searches patients for the patientchart view when a staff userId is in the session; otherwise the
 * index view is returned. The first non-empty parameter among fname, lname, dob and recno, checked
 * in that order, picks the single search. That value is echoed back into the model so the search
 * form can show it again. With none of them given, every patient is listed.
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

public class ViewPatientChartController extends SimpleFormController {
	private PatientManager patientManager;

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		if (userid != null) {
			String fname = request.getParameter("fname");
			String lname = request.getParameter("lname");
			String dob = request.getParameter("dob");
			String recno = request.getParameter("recno");
			List patientList = new ArrayList();
			// Only one criterion is ever applied. For example, fname "Ann" with lname "Lee"
			// searches by first name only, and lname is not echoed back.
			if (fname != null && !fname.equals("") && fname.length() > 0) {
				modelAndView.addObject("fname", fname);
				patientList = patientManager.getPatientListByFname(fname);
			} else if (lname != null && !lname.equals("") && lname.length() > 0) {
				modelAndView.addObject("lname", lname);
				patientList = patientManager.getPatientListByLname(lname);
			} else if (dob != null && !dob.equals("") && dob.length() > 0) {
				modelAndView.addObject("dob", dob);
				patientList = patientManager.getPatientListByDob(dob);
			} else if (recno != null && !recno.equals("") && recno.length() > 0) {
				modelAndView.addObject("recno", recno);
				// The record number is looked up as the patient id.
				patientList = patientManager.getPatientListById(recno);
			} else {
				// No criterion given, so the full patient list is shown.
				patientList = patientManager.getPatientList();
			}
			modelAndView.setViewName("patientchart");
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
