/*
 * Lets a logged-in admin rename one script type. formBackingObject looks up the script type whose
 * id comes in the "stid" parameter and pre-fills the command with its current name. onSubmit
 * writes the submitted name back under the same id. It reads the session and "stid" afresh from
 * the current request through RequestContextHolder, so the submitted form must carry "stid" again.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.ScriptType;
import com.sybeza.doctor.command.ScriptTypeCommand;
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

public class EditScriptTypeController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session = null;

	/**
	 * Filled by formBackingObject; onSubmit uses its own local login id and does not read these
	 * fields.
	 */
	String loginuserid = null;
	String roleid = null;
	String scriptTypeid = null;

	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		ScriptTypeCommand scriptTypeCommand = new ScriptTypeCommand();
		ModelAndView modelAndView = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		roleid = (String) session.getAttribute("roleId");
		if (loginuserid != null) {
			scriptTypeid = request.getParameter("stid");
			List scripttypeList = doctorManager
					.getScriptTypeListById(scriptTypeid);
			if (scripttypeList != null && scripttypeList.size() > 0) {
				// Only the first match is used; when "stid" matches nothing the form opens with an
				// empty name.
				ScriptType scriptType = (ScriptType) scripttypeList.get(0);				
				scriptTypeCommand.setScripttypename(scriptType.getScripttypename());
			}
			modelAndView.setViewName("editscripttype");
		} else {
			modelAndView.setViewName("index");
			// Turns the request into the "index" view, so unauthenticated visitors never see the
			// edit form.
			throw new ModelAndViewDefiningException(modelAndView);
		}

		return scriptTypeCommand;
	}

	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		ScriptTypeCommand scriptTypeCommand = (ScriptTypeCommand) command;
		ScriptType scriptType = new ScriptType();
		String redirectPath = null;
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String loginuserid = (String) request.getSession().getAttribute("adminUid");
		if (loginuserid != null) {
			// Integer.parseInt throws NumberFormatException when "stid" is missing or not a
			// number, e.g. null or "abc", so the update is skipped and the request fails.
			scriptType.setScripttypeid(Integer.parseInt(request.getParameter("stid")));
			scriptType.setScripttypename(scriptTypeCommand.getScripttypename());
			doctorManager.updateScriptType(scriptType);
			redirectPath = "viewscripttype.html";
		} else {
			// Without an admin session nothing is updated.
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
