/*
 * Deletes one script type for a logged-in admin, then redirects to the script type list. If the
 * session lacks "adminUid", it redirects to the admin login page instead. The "stid" parameter is
 * resolved through DoctorManager, and only the first script type in the returned list is removed.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.ScriptType;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DeleteScriptTypeController extends SimpleFormController {

	/**
	 * Injected by setDoctorManager; it serves both the lookup and the delete.
	 */
	private DoctorManager doctorManager;

	public ModelAndView handleRequest(HttpServletRequest request,
	HttpServletResponse response) throws Exception {
			ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String redirectPath = null;
		String loginuserid = (String) session.getAttribute("adminUid");
		if (loginuserid != null) {
			
			String scriptTypeid =request.getParameter("stid");
			
			List scripttypeList=doctorManager.getScriptTypeListById(scriptTypeid);
			// If nothing matches the id, the delete is skipped and the list page is shown as
			// before.
			if(scripttypeList!=null && scripttypeList.size()>0){
				ScriptType scriptType=(ScriptType)scripttypeList.get(0);
				doctorManager.deleteScriptType(scriptType);
			}
			
			redirectPath = "viewscripttype.html";
		} else {
			redirectPath = "adminlogin.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
}
	
}
