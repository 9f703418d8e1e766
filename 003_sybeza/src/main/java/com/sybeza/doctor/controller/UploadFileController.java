/*
 * Shows the upload page; handleRequest is overridden so that every request renders the
 * "uploadfile" view, bypassing the parent's form workflow and sending no model data.
 */
package com.sybeza.doctor.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class UploadFileController extends SimpleFormController {

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		   				
		ModelAndView modelAndView = new ModelAndView("uploadfile");				
		return modelAndView;	
	}
}
