/*
 * Admin form for adding a payer with a name and status. formBackingObject records the session,
 * admin id and role in instance fields, or throws to the index view when no admin id is present.
 * The four-argument onSubmit redirects to admin login without one; otherwise Spring's submit chain
 * calls the one-argument onSubmit. That method reads the admin id from the current session, saves
 * the payer and redirects to the payer list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Payer;
import com.sybeza.doctor.command.PayerCommand;
import com.sybeza.doctor.service.DoctorManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddPayerController  extends SimpleFormController {
	private DoctorManager doctorManager;

	/**
	 * Instance fields shared by all calls on this controller; formBackingObject overwrites them on
	 * every call.
	 */
	HttpSession session = null;

	String loginuserid = null;

	String roleid = null;

	// onform

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		PayerCommand payerCommand = new PayerCommand();
		ModelAndView model = new ModelAndView();
		
		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		roleid = (String) session.getAttribute("roleId");

		if (loginuserid != null) {
			model.setViewName("addpayer");

		} else {
			model.setViewName("index");
			// Spring renders the index view carried by the exception in place of the form.
			throw new ModelAndViewDefiningException(model);
		}
		return payerCommand;
	}

	// On Submit

	public ModelAndView onSubmit(Object command) throws ServletException {

		PayerCommand payerCommand = (PayerCommand) command;
		Payer payer = new Payer();

		String redirectPageName = null;
		// Reads the admin id from session scope through the request attributes bound to the
		// current thread, so the check uses this request's session rather than the shared fields.
		String currentUid = (String) RequestContextHolder.currentRequestAttributes()
				.getAttribute("adminUid", RequestAttributes.SCOPE_SESSION);

		if (currentUid != null) {
			payer.setPayername(payerCommand.getPayername());
			// Status is copied from the form as submitted.
			payer.setStatus(payerCommand.getStatus());
			doctorManager.savePayer(payer);

			redirectPageName = "viewpayer.html";
		} else {
			redirectPageName = "adminlogin.html";
		}

		return new ModelAndView(new RedirectView(redirectPageName));
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		// Stops before Spring binds and saves when this request's session holds no admin id.
		if (request.getSession().getAttribute("adminUid") == null) {
			return new ModelAndView(new RedirectView("adminlogin.html"));
		}
		return super.onSubmit(request, response, command, errors);
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
