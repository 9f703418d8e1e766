/*
 * Shows subscriptions to a logged-in admin: a non-null "adminUid" session attribute selects the
 * "viewsubscription" view with the list from AdminManager; otherwise the "index" view is returned.
 * AdminManager must be injected through the setter first.
 */
package com.sybeza.admin.controller;

import com.sybeza.admin.service.AdminManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewSubscriptionController extends SimpleFormController {
	
	private AdminManager adminManager;
	
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
    	ModelAndView modelAndView = new ModelAndView();
      	// getSession() creates a session when none exists, so a first visit finds no "adminUid"
      	// and goes to the index view.
      	HttpSession session = request.getSession();
      	String adminUid = (String) session.getAttribute("adminUid");

		if (adminUid != null) {
			modelAndView.setViewName("viewsubscription");
			List subscriptionList = adminManager.getSubscriptionList();
			modelAndView.addObject("subscriptionList",subscriptionList);
		} else {
			modelAndView.setViewName("index");
		}
		return modelAndView;
}
	public void setAdminManager(AdminManager adminManager) {
		this.adminManager = adminManager;
	}

}
