/*
 * Admin form for adding an allergy reaction tied to an allergy location. formBackingObject refuses
 * the form to callers with no admin id. referenceData gives the view the list of locations to
 * choose from. On a POST, the four-argument onSubmit checks the session and then hands control to
 * Spring's submit chain, which ends in the one-argument onSubmit. That method saves the reaction
 * and redirects to the reaction list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.command.AllergyReactionCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddAllergyReactionController extends SimpleFormController {
	private DoctorManager doctorManager;

	HttpSession session = null;

	String loginuserid = null;

	String roleid = null;

	// onform

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AllergyReactionCommand allergyReactionCommand = new AllergyReactionCommand();
		ModelAndView model = new ModelAndView();
		// These locals hide the instance fields of the same names, so this method leaves those
		// fields untouched.
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("adminUid");
		String roleid = (String) session.getAttribute("roleId");

		if (loginuserid != null) {
			model.setViewName("addallergylocation");

		} else {
			model.setViewName("index");
			// Spring catches ModelAndViewDefiningException and renders the model it carries, here
			// the index view, instead of showing the form.
			throw new ModelAndViewDefiningException(model);
		}
		return allergyReactionCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {

		Map map = new HashMap();

		// With no admin id the map stays empty, so the view receives no location list.
		if (request.getSession().getAttribute("adminUid") != null) {
			List allergyLocationList = doctorManager.getAllergyLocationList();
			map.put("allergyLocationList", allergyLocationList);

		}

		return map;
	}

	// On Submit

	public ModelAndView onSubmit(Object command) throws ServletException {

		AllergyReactionCommand allergyReactionCommand = (AllergyReactionCommand) command;
		AllergyReaction allergyReaction = new AllergyReaction();
		// RequestContextHolder gives the attributes bound to the current thread. The admin id is
		// therefore read from the session of the request being handled, not from a field. The cast
		// expects a servlet request.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String loginuserid = (String) request.getSession().getAttribute("adminUid");

		String redirectPageName = null;

		if (loginuserid != null) {
			allergyReaction.setAllergyreactionname(allergyReactionCommand.getAllergyreactionname());
			// The location id comes from the form; it is expected to match an entry of the
			// allergyLocationList shown by referenceData.
			allergyReaction.setAllergylocationid(allergyReactionCommand.getAllergylocationid());
			doctorManager.saveAllergyReaction(allergyReaction);

			redirectPageName = "viewallergyreaction.html";
		} else {
			redirectPageName = "adminlogin.html";
		}

		return new ModelAndView(new RedirectView(redirectPageName));
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		if (request.getSession().getAttribute("adminUid") == null) {
			return new ModelAndView(new RedirectView("adminlogin.html"));
		}
		// The session is checked first. Only logged-in admins reach SimpleFormController's submit
		// chain, which calls onSubmit(command) with the bound command.
		return super.onSubmit(request, response, command, errors);
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
