/*
 * Renders the "whymegapatient" view with an empty model, independent of request contents.
 */
package com.sybeza.common.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class WhyMegapatientController extends SimpleFormController
{
	/**
	 * Overriding handleRequest bypasses SimpleFormController's form processing, so the page
	 * renders identically for all requests.
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)throws Exception 
	{
		ModelAndView modelAndView = new ModelAndView("whymegapatient");
		return modelAndView;
	}
}
