/*
 * Handles the administrator login form. Each time the form object is built, adminUid is cleared
 * from the session, logging out any admin already signed in. On submit, the entered user id and
 * password go to AdminManager.checkAdminLogin. A true result replaces the session with a new one
 * holding adminUid, which the other admin controllers check. Any other outcome redirects back to
 * the login page with mode=error.
 */
package com.sybeza.admin.controller;

import com.sybeza.admin.bean.AdminUser;
import com.sybeza.admin.command.AdminUserCommand;
import com.sybeza.admin.service.AdminManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AdminLoginController extends SimpleFormController {	
	private AdminManager adminManager;	
	HttpSession session = null;
	
	/**
	 * The formBackingObject method is used to populate AdminUserCommand object
	 * and clears the logged-in admin from the session
	 * @param request HttpServletRequest
	 * @return Object
	 */
	protected Object formBackingObject(HttpServletRequest request)throws Exception {
		ModelAndView mv=new ModelAndView();
		AdminUserCommand adminUserCommand= new AdminUserCommand();
		mv.setViewName("adminlogin");		
		session= request.getSession();
		// Setting adminUid to null removes the attribute, so opening the login page ends an
		// existing admin login.
		session.setAttribute( "adminUid", null );
		return adminUserCommand;
	}
	
	/**
	 * The onSubmit method is used to check the admin login
	 * @param command Command
	 * @return ModelAndView
	 */
	public ModelAndView onSubmit(Object command) throws ServletException{
		
		AdminUserCommand adminUserCommand = (AdminUserCommand)command;		
		AdminUser adminUserBean= new AdminUser();		
		String redirectUrl = null;	
		String uid=adminUserCommand.getUserid();		
		String password=adminUserCommand.getPassword();
		boolean redirect=false;
		// A null user id or password skips the manager call and goes straight to the error
		// redirect.
		if((uid!=null) &&(password!=null))
		{
			adminUserBean.setUserid(uid);
			adminUserBean.setPassword(password);
			redirect=adminManager.checkAdminLogin(adminUserBean);
			if(redirect==true)
			{
				HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
				// getSession(false) returns null when no session exists, so only an existing
				// session is invalidated.
				HttpSession oldSession = request.getSession(false);
				if (oldSession != null) {
					oldSession.invalidate();
				}
				// The old session is invalidated and a new one is created before adminUid is
				// stored, so attributes from before login do not carry over; only adminUid is set
				// here, not roleId.
				request.getSession(true).setAttribute( "adminUid", uid );
				redirectUrl = "adminhome.html";	
				
			}else
			{
				// Both failure branches use the same URL, so the page cannot tell a wrong password
				// from a missing field.
				redirectUrl = "adminlogin.html?mode=error";			       	        			
			}
		}else
		{
			redirectUrl = "adminlogin.html?mode=error";			       	        			
		}
		return new ModelAndView(new RedirectView(redirectUrl));
	}
	private HttpSession currentSession() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	}
	public void setAdminManager(AdminManager adminManager) {
		this.adminManager = adminManager;
	}

}
