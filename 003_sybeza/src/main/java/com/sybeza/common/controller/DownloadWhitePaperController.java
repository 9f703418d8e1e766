/*
 * Renders the "downloadwhitepaper" view with an empty model for every request.
 */
package com.sybeza.common.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class DownloadWhitePaperController extends SimpleFormController
{
	/**
	 * Overriding handleRequest bypasses SimpleFormController's form workflow, so no binding,
	 * validation or submit handling runs.
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)throws Exception 
	{
		ModelAndView modelAndView = new ModelAndView("downloadwhitepaper");
		return modelAndView;
	}
}
