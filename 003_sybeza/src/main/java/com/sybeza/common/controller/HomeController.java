/*
 * Returns the "home" view for every request after clearing the adminUid, patientUid and userId
 * session attributes.
 */
package com.sybeza.common.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class HomeController extends SimpleFormController {

	public ModelAndView handleRequest(HttpServletRequest req, HttpServletResponse res) throws Exception 
	{
		ModelAndView mv = new ModelAndView("home");
		// getSession() creates a session if none exists, and setting an attribute to null removes
		// it under the Servlet API.
		HttpSession session=req.getSession();
		session.setAttribute("adminUid",null);
		session.setAttribute("patientUid",null);
		session.setAttribute("userId",null);
		return mv;
	}
}
