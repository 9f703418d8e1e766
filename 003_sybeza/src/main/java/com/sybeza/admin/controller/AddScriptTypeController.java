/*
 * Lets a logged-in administrator add a script type by name through Spring's SimpleFormController
 * workflow. formBackingObject hands the form an empty ScriptTypeCommand, or renders the index view
 * when the session has no adminUid. After binding, onSubmit copies the submitted name into a new
 * ScriptType, saves it through DoctorManager and redirects to the script type list. A missing
 * adminUid at submit time redirects to the admin login page.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.ScriptType;
import com.sybeza.doctor.command.ScriptTypeCommand;
import com.sybeza.doctor.service.DoctorManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddScriptTypeController extends SimpleFormController {	
	private DoctorManager doctorManager;
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	
	
	/**
	 * The formBackingObject method is used to populate ScriptTypeCommand object
	 * @param request HttpServletRequest
	 * @return Object
	 */
	protected Object formBackingObject(HttpServletRequest request)throws Exception {
		ModelAndView mv=new ModelAndView();		
		ScriptTypeCommand scriptTypeCommand= new ScriptTypeCommand();
		session= request.getSession();
		loginuserid= (String) session.getAttribute("adminUid");					
		roleid = (String) session.getAttribute("roleId");
		if(loginuserid != null)
        {        		
			mv.setViewName("addscripttype");			
        }
        else
        {
        	mv.setViewName("index");
        	// Spring's dispatcher catches this exception and renders its ModelAndView, here the
        	// index view, instead of the form.
        	throw new ModelAndViewDefiningException(mv);
        }		
		return scriptTypeCommand;
	}
	
	/**
	 * The onSubmit method is used to save script type details
	 * @param command Command
	 * @return ModelAndView
	 */
	public ModelAndView onSubmit(Object command) throws ServletException{
		
		ScriptTypeCommand scriptTypeCommand = (ScriptTypeCommand)command;
		// adminUid is fetched from the thread-bound request because this onSubmit overload
		// receives only the command.
		String loginuserid = (String) currentSession().getAttribute("adminUid");
		ScriptType scriptType= new ScriptType();		
		String redirectUrl = null;		
		if(loginuserid != null)
        {
			scriptType.setScripttypename(scriptTypeCommand.getScripttypename());
			// Only the script type name is set before saving; nothing here checks for an empty or
			// duplicate name.
			doctorManager.saveScriptType(scriptType);
			redirectUrl = "viewscripttype.html";			       	        			
        }
        else
        {
        	redirectUrl = "adminlogin.html";
        }		
		// The redirect URL is relative, so it resolves against the path of the posting request.
		return new ModelAndView(new RedirectView(redirectUrl));
	}
	private HttpSession currentSession() {
		// getSession() creates a session if needed, so this never returns null.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
