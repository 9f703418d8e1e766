/*
 * Sends every request to the "resourcess" view, with an empty model.
 */
package com.sybeza.common.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ResourcessController extends SimpleFormController
{
	/**
	 * The view name is resolved to a page by the application's configured view resolver.
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)throws Exception 
	{
		ModelAndView modelAndView = new ModelAndView("resourcess");
		return modelAndView;
	}
}
