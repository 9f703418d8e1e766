/*
 * Shows the email settings page to a logged-in admin. formBackingObject checks the "adminUid"
 * session attribute and loads that admin's record into the adminUser field. It keeps the record's
 * password in a field and returns an empty EmailSettingsCommand. referenceData passes the user and
 * role ids to the view. On submit a logged-in admin is redirected back to the settings page and
 * anyone else to the admin login page.
 */
package com.sybeza.admin.controller;

import com.sybeza.admin.bean.AdminUser;
import com.sybeza.admin.command.EmailSettingsCommand;
import com.sybeza.admin.service.AdminManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EmailSettingsController extends SimpleFormController {
	private AdminManager adminManager;
	HttpSession session = null;
	String userid=null;
	String password=null;
	/**
	 * Starts as a blank AdminUser and is replaced by the first record found for the login id; if
	 * none is found it keeps its earlier value on this controller instance.
	 */
	AdminUser adminUser = new AdminUser();
	String roleid = null;

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		EmailSettingsCommand emailSettingsCommand = new EmailSettingsCommand();
		ModelAndView modelAndView = new ModelAndView();
		session = request.getSession();
		userid = (String) session.getAttribute("adminUid");
		roleid = (String) session.getAttribute("roleId");
		if (userid != null) {
		   List userList = adminManager.getAdminUserListById(userid);
		   if (userList != null &&userList.size() > 0) {
			   adminUser = (AdminUser) userList.get(0);
				password=adminUser.getPassword();
			}
			modelAndView.setViewName("emailsettings");
		} else {
			modelAndView.setViewName("index");
			// Spring renders the "index" view instead of the form when no admin is logged in.
			throw new ModelAndViewDefiningException(modelAndView);
		}

		return emailSettingsCommand;
	}
	@Override
	protected Map referenceData(HttpServletRequest request)
			throws Exception {
		Map dataMap = new HashMap();
		// Reads the session directly rather than the fields set in formBackingObject, so the view
		// gets the ids from the current request's session.
		String userid = (String) request.getSession().getAttribute("adminUid");
		String roleid = (String) request.getSession().getAttribute("roleId");
		if (userid != null) {
			dataMap.put("userid", userid);
			dataMap.put("roleid", roleid);			
		}
		return dataMap;
	}

	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		EmailSettingsCommand emailSettingsCommand = (EmailSettingsCommand) command;
		String redirectPath = null;
		// The login id comes from the thread-bound current request, since this onSubmit overload
		// receives no request.
		String userid = (String) ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession().getAttribute("adminUid");
		if (userid != null) {
			
			redirectPath = "emailsettings.html";
		} else {
			redirectPath = "adminlogin.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
	}
	/**
	 * @param adminManager the adminManager to set
	 */
	public void setAdminManager(AdminManager adminManager) {
		this.adminManager = adminManager;
	}
}
