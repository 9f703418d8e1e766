/*
 * Serves the sign-up success page; handleRequest is overridden so that any request renders the
 * "signupsuccess" view directly, skipping the parent's form binding and validation.
 */
package com.sybeza.doctor.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class SignupSuccessController extends SimpleFormController {
	
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();			
		modelAndView.setViewName("signupsuccess");
		return modelAndView;
	}
	
}
