/*
 * Lets a logged-in admin rename one specialty, identified by the "spid" request parameter.
 * formBackingObject pre-fills the command with the current name of the first matching specialty.
 * onSubmit reads the session and "spid" again from the current request and saves the submitted
 * name under that id. The two calls share nothing except the request parameters and the session.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.command.SpecialtyCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditSpecialtyController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session = null;

	String loginuserid = null;
	String roleid = null;
	String spid = null;

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		SpecialtyCommand specialtyCommand = new SpecialtyCommand();
		ModelAndView modelAndView = new ModelAndView();
		// These locals hide the same-named fields, so the fields keep their initial null values.
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("adminUid");
		String roleid = (String) session.getAttribute("roleId");
		if (loginuserid != null) {
			modelAndView.setViewName("editspecialty");
			// When "spid" matches no specialty the form opens with an empty name.
			String spid = request.getParameter("spid");
			List specialtyList = doctorManager.getSpecialtyListById(spid);
			if (specialtyList != null && specialtyList.size() > 0) {
				Specialty specialty = (Specialty) specialtyList.get(0);
				
				specialtyCommand.setSpecialityname(specialty.getSpecialityname());

			}
		} else {
			modelAndView.setViewName("index");
			// Spring renders the "index" view instead of the form for visitors without an admin
			// session.
			throw new ModelAndViewDefiningException(modelAndView);
		}
		return specialtyCommand;
	}

	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String loginuserid = (String) request.getSession().getAttribute("adminUid");
		String spid = request.getParameter("spid");
		SpecialtyCommand specialtyCommand = (SpecialtyCommand) command;
		Specialty specialty = new Specialty();
		String redirectPath = null;
		// Both the session login and "spid" must be present; a missing id takes the same path as a
		// missing login, to the admin login page. A non-numeric id such as "x" still reaches
		// parseInt and throws NumberFormatException.
		if (loginuserid != null && spid!=null) {
			specialty.setSpecialityid(Integer.parseInt(spid));
			specialty.setSpecialityname(specialtyCommand.getSpecialityname());
			doctorManager.updateSpecialty(specialty);
			redirectPath = "viewspecialty.html";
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
