package com.sybeza.admin.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * This class returns the adminheader view
 */
public class AdminHeaderController extends SimpleFormController{ 
	
	/**
	 * This method is used to handle the request
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
         		
		ModelAndView mv;
		 		     
		mv = new ModelAndView("adminheader");
        
        return mv;
		
    }	       
}
