/*
 * Admin form for adding an allergy location through the SimpleFormController flow. On a GET,
 * showForm sends callers with no admin id in the session to the index view. Otherwise
 * formBackingObject supplies an empty command and stores the session, admin id and role in
 * instance fields. On a POST, Spring binds the fields into the command and calls the four-argument
 * onSubmit. That method checks the session again, saves a new AllergyLocation through
 * DoctorManager and redirects to the location list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.command.AllergyLocationCommand;
import com.sybeza.doctor.service.DoctorManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddAllergyLocationController extends SimpleFormController {
	private DoctorManager doctorManager;

	/**
	 * These fields belong to the controller instance, so all calls on it read and write the same
	 * values. formBackingObject overwrites them each time it runs.
	 */
	HttpSession session = null;

	String loginuserid = null;

	String roleid = null;

	// onform

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AllergyLocationCommand allergyLocationCommand = new AllergyLocationCommand();
		ModelAndView model = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		roleid = (String) session.getAttribute("roleId");

		if (loginuserid != null) {
			model.setViewName("addallergylocation");

		} else {
			model.setViewName("index");
		}
		return allergyLocationCommand;
	}

	// On Submit

	public ModelAndView onSubmit(Object command) throws ServletException {

		AllergyLocationCommand allergyLocationCommand = (AllergyLocationCommand) command;
		AllergyLocation allergyLocation = new AllergyLocation();

		String redirectPageName = null;

		// Decides from the admin id that formBackingObject last stored on the instance, not from
		// the session of the request being handled.
		if (loginuserid != null) {
			allergyLocation.setAllergylocationname(allergyLocationCommand
					.getAllergylocationname());
			doctorManager.saveAllergyLocation(allergyLocation);

			redirectPageName = "viewallergylocation.html";
		} else {
			redirectPageName = "adminlogin.html";
		}

		return new ModelAndView(new RedirectView(redirectPageName));
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		// Reads the admin id from this request's own session. When it is absent, nothing is saved
		// and the browser is sent to the admin login page.
		if (request.getSession().getAttribute("adminUid") == null) {
			return new ModelAndView(new RedirectView("adminlogin.html"));
		}
		AllergyLocation allergyLocation = new AllergyLocation();
		allergyLocation.setAllergylocationname(((AllergyLocationCommand) command)
				.getAllergylocationname());
		doctorManager.saveAllergyLocation(allergyLocation);
		return new ModelAndView(new RedirectView("viewallergylocation.html"));
	}

	protected ModelAndView showForm(HttpServletRequest request,
			HttpServletResponse response, BindException errors)
			throws Exception {
		// With no admin id the form is not built and the index view is returned. Otherwise
		// Spring's default builds the form view around the command from formBackingObject.
		if (request.getSession().getAttribute("adminUid") == null) {
			return new ModelAndView("index");
		}
		return super.showForm(request, response, errors);
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
