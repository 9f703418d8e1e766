/*
 * Shows the facilities of the session user's practice in the "viewfacilities" view, passing the
 * DoctorManager result to the model unchanged, along with the role id. The practice id comes from
 * the "practiceId" session attribute. Without a "userId" attribute the request is sent to "index".
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewFacilitiesController extends SimpleFormController {
	private DoctorManager doctorManager;
public ModelAndView handleRequest(HttpServletRequest request ,HttpServletResponse response) throws Exception{
	ModelAndView modelAndView = new ModelAndView();
	HttpSession session = request.getSession();
	String userid = (String)session.getAttribute("userId");
	String roleid = (String)session.getAttribute("roleId");
	String practiceid = (String)session.getAttribute("practiceId");

	if (userid != null) {
		modelAndView.setViewName("viewfacilities");
		// No check is made on the result, so whatever the manager returns reaches the view as is.
		List facilitiesList = doctorManager.getFacilitiesListByPracticeId(practiceid);
		modelAndView.addObject("roleid", roleid);
		modelAndView.addObject("facilitiesList", facilitiesList);
	} else {
		modelAndView.setViewName("index");
	}
	
	return modelAndView;
}
public void setDoctorManager(DoctorManager doctorManager) {
	this.doctorManager = doctorManager;
}

}
