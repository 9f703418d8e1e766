/*
 * Loads one allergy type into the editallergytype form and writes the edited name back through
 * DoctorManager. formBackingObject checks the admin session, reads the atid parameter and fills a
 * new AllergyTypeCommand from the first matching record. On submit, the four-argument onSubmit
 * takes the user from the session and atid from the request and calls saveAllergyType, which calls
 * updateAllergyType and redirects.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyType;
import com.sybeza.doctor.command.AllergyTypeCommand;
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
 * To edit existing Allergy Type details.
 *
 */
public class EditAllergyTypeController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	/**
	 * Overwritten by each formBackingObject call; the one-argument onSubmit sends loginuserid and
	 * allergytypeid to saveAllergyType.
	 */
	String allergytypeid=null;
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#formBackingObject(javax.servlet.http.HttpServletRequest)
	 * To display existing Allergy Type details.
	 * @throws Exception 
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception{
		AllergyTypeCommand allergyTypeCommand=new AllergyTypeCommand();
		ModelAndView mvsstype=new ModelAndView();
		session=request.getSession();
		loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		// With no adminUid in the session, ModelAndViewDefiningException makes Spring render index
		// in place of the form.
		if(loginuserid!=null){
			allergytypeid=request.getParameter("atid");
			List allergytypeList=doctorManager.getAllergyTypeListById(allergytypeid);
			// A null or empty list leaves the type name unset; when several records match, only
			// the first is shown.
			if(null!=allergytypeList&&allergytypeList.size()>0){
				AllergyType allergyType=(AllergyType)allergytypeList.get(0);
				allergyTypeCommand.setAllergytypename(allergyType.getAllergytypename());
				
			}
			mvsstype.setViewName("editallergytype");
		}else{
			mvsstype.setViewName("index");
			throw new ModelAndViewDefiningException(mvsstype);
		}
		return allergyTypeCommand;
	}
		
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#onSubmit(java.lang.Object)
	 * To update existing Allergy Type details after editing details.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception{
		String loginuserid=(String)request.getSession().getAttribute("adminUid");
		// Both the user and atid come from this request, so the values cached in the fields play
		// no part in this path.
		return saveAllergyType(command, loginuserid, request.getParameter("atid"));
	}
	public ModelAndView onSubmit(Object command) throws ServletException{
		return saveAllergyType(command, loginuserid, allergytypeid);
	}
	private ModelAndView saveAllergyType(Object command, String loginuserid, String allergytypeid) throws ServletException{
		AllergyTypeCommand allergyTypeCommand=(AllergyTypeCommand)command;
		AllergyType allergyType=new AllergyType();
		String strTarget = null;
		if(loginuserid!=null){
			// atid must be numeric: atid=5 updates type 5, while null or text throws
			// NumberFormatException and nothing is written.
			allergyType.setAllergytypeid(Integer.parseInt(allergytypeid));
			allergyType.setAllergytypename(allergyTypeCommand.getAllergytypename());
			doctorManager.updateAllergyType(allergyType);
			strTarget="viewallergytype.html";
		}else{
			strTarget="adminlogin.html";
		}
		// Redirects to viewallergytype.html after the update, or to adminlogin.html with no update
		// when the admin id is null.
		return new ModelAndView(new RedirectView(strTarget));
	}
	/**
	 * doctorManager has to be injected before the first logged-in request, because those paths
	 * call it without a null check.
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	

}
