package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.ScriptType;
import com.sybeza.doctor.command.ScriptTypeCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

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

public class EditScriptTypeController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session = null;

	String loginuserid = null;
	String roleid = null;
	String scriptTypeid = null;
	private final ThreadLocal<String> submitScriptTypeid = new ThreadLocal<String>();

	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		ScriptTypeCommand scriptTypeCommand = new ScriptTypeCommand();
		ModelAndView modelAndView = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		roleid = (String) session.getAttribute("roleId");
		if (loginuserid != null) {
			scriptTypeid = request.getParameter("stid");
			session.setAttribute("editScriptTypeId", scriptTypeid);
			List scripttypeList = doctorManager
					.getScriptTypeListById(scriptTypeid);
			if (scripttypeList != null && scripttypeList.size() > 0) {
				ScriptType scriptType = (ScriptType) scripttypeList.get(0);				
				scriptTypeCommand.setScripttypename(scriptType.getScripttypename());
			}
			modelAndView.setViewName("editscripttype");
		} else {
			modelAndView.setViewName("index");
			throw new ModelAndViewDefiningException(modelAndView);
		}

		return scriptTypeCommand;
	}

	@Override
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response,
			Object command, BindException errors) throws Exception {
		submitScriptTypeid.set((String) request.getSession().getAttribute("editScriptTypeId"));
		try {
			return super.onSubmit(request, response, command, errors);
		} finally {
			submitScriptTypeid.remove();
		}
	}

	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		ScriptTypeCommand scriptTypeCommand = (ScriptTypeCommand) command;
		ScriptType scriptType = new ScriptType();
		String redirectPath = null;
		String loginuserid = (String) ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession().getAttribute("adminUid");
		if (loginuserid != null) {
			scriptType.setScripttypeid(Integer.parseInt(submitScriptTypeid.get()));
			scriptType.setScripttypename(scriptTypeCommand.getScripttypename());
			doctorManager.updateScriptType(scriptType);
			redirectPath = "viewscripttype.html";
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
