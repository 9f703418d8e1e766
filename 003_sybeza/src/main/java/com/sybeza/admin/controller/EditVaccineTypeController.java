/*
 * Lets a logged-in admin rename one vaccine type. formBackingObject reads the id from the "vid"
 * parameter and remembers it in the "editVaccineTypeId" session attribute. It then pre-fills the
 * command with the current name. On submit the id and login are taken back from the session, so
 * the posted form need not repeat the id. Both submit entry points end in submitVaccineType, which
 * performs the update and picks the redirect.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.VaccineType;
import com.sybeza.doctor.command.VaccineTypeCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditVaccineTypeController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session = null;

	String loginuserid = null;
	String roleid = null;
	String vaccinetypeid = null;

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		VaccineTypeCommand vaccineTypeCommand = new VaccineTypeCommand();
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("adminUid");
		String roleid = (String) session.getAttribute("roleId");
		if (loginuserid != null) {
			String vaccinetypeid = request.getParameter("vid");
			// Stored in the session so the later POST knows which record is being edited; opening
			// a second edit page in the same session replaces it.
			session.setAttribute("editVaccineTypeId", vaccinetypeid);
			List vaccinetypeList = doctorManager
					.getVaccineTypeListById(vaccinetypeid);
			if (vaccinetypeList != null && vaccinetypeList.size() > 0) {
				VaccineType vaccineType = (VaccineType) vaccinetypeList.get(0);				
				vaccineTypeCommand.setVaccinetypename(vaccineType.getVaccinetypename());
			}
			modelAndView.setViewName("editvaccinetype");
		} else {
			modelAndView.setViewName("index");
			// Spring renders the "index" view instead of the form for visitors without an admin
			// session.
			throw new ModelAndViewDefiningException(modelAndView);
		}

		return vaccineTypeCommand;
	}

	@Override
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		// getSession(false) does not create a session, so an expired or absent session yields a
		// null login and id and ends at the admin login page.
		HttpSession session = request.getSession(false);
		String loginuserid = session != null ? (String) session.getAttribute("adminUid") : null;
		String vaccinetypeid = session != null ? (String) session.getAttribute("editVaccineTypeId") : null;
		return submitVaccineType(command, loginuserid, vaccinetypeid);
	}

	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		// With no request access there is no login id to check, so this form always redirects to
		// the admin login page.
		return submitVaccineType(command, null, null);
	}

	private ModelAndView submitVaccineType(Object command, String loginuserid,
			String vaccinetypeid) {
		VaccineTypeCommand vaccineTypeCommand = (VaccineTypeCommand) command;
		VaccineType vaccineType = new VaccineType();
		String redirectPath = null;
		if (loginuserid != null) {
			// parseInt throws NumberFormatException when the stored id is null or not numeric, for
			// example when the edit page was opened without "vid".
			vaccineType.setVaccinetypeid(Integer.parseInt(vaccinetypeid));
			vaccineType.setVaccinetypename(vaccineTypeCommand.getVaccinetypename());
			doctorManager.updateVaccineType(vaccineType);
			redirectPath = "viewvaccinetype.html";
		} else {
			redirectPath = "adminlogin.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
	}

	/**
	 * @param doctorManager
	 *            the doctorManager to set
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
