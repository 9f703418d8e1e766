/*
 * Loads one allergy severity into the editallergyseverity form and writes the edited name back
 * through DoctorManager. formBackingObject checks the admin session, reads the asid parameter and
 * copies the first matching record's name into a new AllergySeverityCommand. On submit, the
 * four-argument onSubmit takes the user from the session and asid from the request and calls
 * saveAllergySeverity, which builds an AllergySeverity bean, calls updateAllergySeverity and
 * redirects to the severity list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergySeverity;
import com.sybeza.doctor.command.AllergySeverityCommand;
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

/**
 * To edit existing Allergy Severity details.
 *
 */
public class EditAllergySeverityController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	/**
	 * Each form load overwrites these fields, and the one-argument onSubmit uses loginuserid and
	 * allergyseverityid as its inputs.
	 */
	String allergyseverityid=null;
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#formBackingObject(javax.servlet.http.HttpServletRequest)
	 * To display existing Allergy Severity details.
	 * @throws Exception 
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception{
		AllergySeverityCommand allergySeverityCommand=new AllergySeverityCommand();
		ModelAndView mvsseverity=new ModelAndView();
		session=request.getSession();
		loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		// Without a logged-in admin, the else branch throws ModelAndViewDefiningException, so
		// Spring shows the index view instead of the form.
		if(loginuserid!=null){
			allergyseverityid=request.getParameter("asid");
			List allergyseverityList=doctorManager.getAllergySeverityListById(allergyseverityid);
			// Only the first element of the list is read; a null or empty list leaves the severity
			// name empty on the form.
			if(null!=allergyseverityList&&allergyseverityList.size()>0){
				AllergySeverity allergySeverity=(AllergySeverity)allergyseverityList.get(0);
				allergySeverityCommand.setAllergyseverityname(allergySeverity.getAllergyseverityname());
				
			}
			mvsseverity.setViewName("editallergyseverity");
		}else{
			mvsseverity.setViewName("index");
			throw new ModelAndViewDefiningException(mvsseverity);
		}
		return allergySeverityCommand;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#onSubmit(java.lang.Object)
	 * To update existing Allergy Severity details after editing details.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception{
		// The user id is re-read from the session here, so an admin who logged out between loading
		// and submitting the form reaches the adminlogin.html branch.
		String loginuserid=(String)request.getSession().getAttribute("adminUid");
		return saveAllergySeverity(command, loginuserid, request.getParameter("asid"));
	}
	public ModelAndView onSubmit(Object command) throws ServletException{
		// Relies on formBackingObject having run earlier, since it uses the loginuserid and
		// allergyseverityid fields rather than the request.
		return saveAllergySeverity(command, loginuserid, allergyseverityid);
	}
	private ModelAndView saveAllergySeverity(Object command, String loginuserid, String allergyseverityid) throws ServletException{
		AllergySeverityCommand allergySeverityCommand=(AllergySeverityCommand)command;
		AllergySeverity allergySeverity=new AllergySeverity();
		String strTarget = null;
		if(loginuserid!=null){
			// Integer.parseInt needs a numeric asid: "3" becomes 3, while null or "abc" throws
			// NumberFormatException and no update is made.
			allergySeverity.setAllergyseverityid(Integer.parseInt(allergyseverityid));
			allergySeverity.setAllergyseverityname(allergySeverityCommand.getAllergyseverityname());
			doctorManager.updateAllergySeverity(allergySeverity);
			strTarget="viewallergyseverity.html";
		}else{
			strTarget="adminlogin.html";
		}
		// The result is always a redirect, to viewallergyseverity.html after updating or to
		// adminlogin.html when no admin id was given.
		return new ModelAndView(new RedirectView(strTarget));
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	

}
