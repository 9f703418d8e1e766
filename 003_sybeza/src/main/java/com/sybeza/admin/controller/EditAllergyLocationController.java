/*
 * Loads one allergy location into an edit form and saves the changed name through DoctorManager.
 * formBackingObject checks the admin session, reads the alid parameter and fills a new
 * AllergyLocationCommand from the first matching record. On submit, the request-based onSubmit
 * reads the session user and alid again and passes them to saveAllergyLocation, which updates the
 * record and redirects. The one-argument onSubmit instead reuses the values that formBackingObject
 * left in the instance fields.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.command.AllergyLocationCommand;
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
 * To edit existing Allergy Location details.
 *
 */
public class EditAllergyLocationController extends SimpleFormController {
	private DoctorManager doctorManager;
	/**
	 * Each formBackingObject call overwrites these fields, and the one-argument onSubmit hands
	 * loginuserid and allergylocationid to saveAllergyLocation.
	 */
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	String allergylocationid=null;
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#formBackingObject(javax.servlet.http.HttpServletRequest)
	 * To display existing Allergy Location details.
	 * @throws Exception 
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception{
		AllergyLocationCommand allergyLocationCommand=new AllergyLocationCommand();
		ModelAndView mvslocation=new ModelAndView();
		session=request.getSession();
		loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		// A missing adminUid means no admin is logged in, so the else branch throws
		// ModelAndViewDefiningException, which Spring renders as the index view instead of the
		// form.
		if(loginuserid!=null){
			allergylocationid=request.getParameter("alid");
			List allergylocationList=doctorManager.getAllergyLocationListById(allergylocationid);
			// A null or empty result leaves the command's name unset, so the form opens blank
			// rather than failing; when several records match, only the first is used.
			if(null!=allergylocationList&&allergylocationList.size()>0){
				AllergyLocation allergyLocation=(AllergyLocation)allergylocationList.get(0);
				allergyLocationCommand.setAllergylocationname(allergyLocation.getAllergylocationname());
				
			}
			mvslocation.setViewName("addallergylocation");
		}else{
			mvslocation.setViewName("index");
			throw new ModelAndViewDefiningException(mvslocation);
		}
		return allergyLocationCommand;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#onSubmit(java.lang.Object)
	 * To update existing Allergy Location details after editing details.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception{
		// Takes the user and the id from this request rather than from the instance fields, so the
		// update targets the alid sent with the submitted form.
		String loginuserid=(String)request.getSession().getAttribute("adminUid");
		return saveAllergyLocation(command, loginuserid, request.getParameter("alid"));
	}
	public ModelAndView onSubmit(Object command) throws ServletException{
		return saveAllergyLocation(command, loginuserid, allergylocationid);
	}
	private ModelAndView saveAllergyLocation(Object command, String loginuserid, String allergylocationid) throws ServletException{
		AllergyLocationCommand allergyLocationCommand=(AllergyLocationCommand)command;
		AllergyLocation allergyLocation=new AllergyLocation();
		String strTarget = null;
		if(loginuserid!=null){
			// The id string must parse as an int: alid=12 gives id 12, while a missing or
			// non-numeric alid makes Integer.parseInt throw NumberFormatException before any
			// update.
			allergyLocation.setAllergylocationid(Integer.parseInt(allergylocationid));
			allergyLocation.setAllergylocationname(allergyLocationCommand.getAllergylocationname());
			doctorManager.updateAllergyLocation(allergyLocation);
			strTarget="viewallergylocation.html";
		}else{
			strTarget="adminlogin.html";
		}
		// Both outcomes redirect, to viewallergylocation.html after an update or to
		// adminlogin.html when the session has no admin id, in which case nothing is written.
		return new ModelAndView(new RedirectView(strTarget));
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	

}
