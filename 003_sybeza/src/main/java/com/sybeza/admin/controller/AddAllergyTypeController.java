/*
 * Admin form for adding an allergy type. formBackingObject throws to the index view when the
 * session holds no admin id. The four-argument onSubmit redirects to admin login on a missing
 * admin id, and otherwise lets Spring call the one-argument onSubmit. That method saves an
 * AllergyType with the submitted name and redirects to the type list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyType;
import com.sybeza.doctor.command.AllergyTypeCommand;
import com.sybeza.doctor.service.DoctorManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddAllergyTypeController extends SimpleFormController {

	private DoctorManager doctorManager;

	HttpSession session = null;

	String loginuserid = null;

	String roleid = null;

	// onform

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AllergyTypeCommand allergyTypeCommand = new AllergyTypeCommand();
		ModelAndView model = new ModelAndView();
		// Locals hide the fields of the same names, so nothing is kept on the instance between
		// calls.
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("adminUid");
		String roleid = (String) session.getAttribute("roleId");

		if (loginuserid != null) {
			model.setViewName("addallergytype");

		} else {
			model.setViewName("index");
			// Spring renders the index view carried by the exception in place of the form.
			throw new ModelAndViewDefiningException(model);
		}
		return allergyTypeCommand;
	}

	// On Submit

	public ModelAndView onSubmit(Object command) throws ServletException {

		AllergyTypeCommand allergyTypeCommand = (AllergyTypeCommand) command;
		AllergyType allergyType = new AllergyType();

		String redirectPageName = null;

		// the request's login is checked per request in onSubmit(request, response, command, errors)
		if (command != null) {
			// Spring always passes the bound command here, so the branch that saves and redirects
			// to viewallergytype.html is the one taken.
			allergyType.setAllergytypename(allergyTypeCommand.getAllergytypename());
			doctorManager.saveAllergyType(allergyType);

			redirectPageName = "viewallergytype.html";
		} else {
			redirectPageName = "adminlogin.html";
		}

		return new ModelAndView(new RedirectView(redirectPageName));
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		// This session check is the only gate before the save, because the one-argument onSubmit
		// tests only the command.
		if (request.getSession().getAttribute("adminUid") == null) {
			return new ModelAndView(new RedirectView("adminlogin.html"));
		}
		return super.onSubmit(request, response, command, errors);
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
