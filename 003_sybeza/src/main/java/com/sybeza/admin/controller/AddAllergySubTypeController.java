/*
 * Admin form for adding an allergy subtype under an allergy type. handleRequestInternal is
 * synchronized, so the fields that formBackingObject fills stay those of the current request while
 * it runs. formBackingObject throws to the index view for callers with no admin id. referenceData
 * supplies the allergy type list for the form. The four-argument onSubmit checks the session, then
 * Spring's chain reaches the one-argument onSubmit, which saves the subtype and redirects to the
 * subtype list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.command.AllergySubTypeCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddAllergySubTypeController  extends SimpleFormController {
	private DoctorManager doctorManager;

	HttpSession session = null;

	String loginuserid = null;

	String roleid = null;

	// onform

	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AllergySubTypeCommand allergySubTypeCommand = new AllergySubTypeCommand();
		ModelAndView model = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		roleid = (String) session.getAttribute("roleId");

		if (loginuserid != null) {
			model.setViewName("addallergysubtype");

		} else {
			model.setViewName("index");
			// Aborts form handling; Spring renders the index view carried by the exception.
			throw new ModelAndViewDefiningException(model);
		}
		return allergySubTypeCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {

		Map map = new HashMap();

		// The allergy type list is loaded only for a logged-in admin; otherwise the view gets an
		// empty map.
		if (request.getSession().getAttribute("adminUid") != null) {
			List AllergyTypeList = doctorManager.getAllergyTypeList();
			map.put("allergyTypeList", AllergyTypeList);

		}

		return map;
	}

	// On Submit

	public ModelAndView onSubmit(Object command) throws ServletException {

		AllergySubTypeCommand allergySubTypeCommand = (AllergySubTypeCommand) command;
		AllergySubType allergySubType = new AllergySubType();
		

		String redirectPageName = null;

		// Relies on the admin id stored on the instance by formBackingObject earlier in this same
		// request.
		if (loginuserid != null) {
			allergySubType.setAllergysubtypename(allergySubTypeCommand.getAllergysubtypename());
			// The chosen type id from the form links the new subtype to its parent allergy type.
			allergySubType.setAllergytypeid(allergySubTypeCommand.getAllergytypeid());
			doctorManager.saveAllergySubType(allergySubType);

			redirectPageName = "viewallergysubtype.html";
		} else {
			redirectPageName = "adminlogin.html";
		}

		return new ModelAndView(new RedirectView(redirectPageName));
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		// Checks this request's session before any binding result reaches the save.
		if (request.getSession().getAttribute("adminUid") == null) {
			return new ModelAndView(new RedirectView("adminlogin.html"));
		}
		return super.onSubmit(request, response, command, errors);
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
