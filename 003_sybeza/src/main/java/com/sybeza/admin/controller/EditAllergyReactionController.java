/*
 * Loads one allergy reaction into an edit form and saves its name and linked location id through
 * DoctorManager. formBackingObject checks the admin session, reads the arid parameter and copies
 * the first matching record's name and location id into a new AllergyReactionCommand.
 * referenceData adds the full allergy location list to the form's model as allergyLocationList. On
 * submit, the request-based onSubmit reads the session user and arid again and passes them to
 * saveAllergyReaction, which updates the record and redirects.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.command.AllergyReactionCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * To edit existing Allergy Reaction details.
 *
 */
public class EditAllergyReactionController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	/**
	 * Each formBackingObject call overwrites these fields, and the one-argument onSubmit passes
	 * loginuserid and allergyreactionid on to saveAllergyReaction.
	 */
	String allergyreactionid=null;
	
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#formBackingObject(javax.servlet.http.HttpServletRequest)
	 * To display existing Allergy Reaction details.
	 * @throws Exception 
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception{
		AllergyReactionCommand allergyReactionCommand=new AllergyReactionCommand();
		ModelAndView mvslocation=new ModelAndView();
		session=request.getSession();
		loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		// Without adminUid the thrown exception makes Spring render the index view, so no command
		// is built and DoctorManager is not queried.
		if(loginuserid!=null){
			allergyreactionid=request.getParameter("arid");
			List allergyreactionList=doctorManager.getAllergyReactionListById(allergyreactionid);
			// An empty or null lookup leaves both command fields at their defaults, so the form
			// opens without a name or a location.
			if(null!=allergyreactionList&&allergyreactionList.size()>0){
				AllergyReaction allergyReaction=(AllergyReaction)allergyreactionList.get(0);
				allergyReactionCommand.setAllergylocationid(allergyReaction.getAllergylocationid());
				allergyReactionCommand.setAllergyreactionname(allergyReaction.getAllergyreactionname());
				
			}
			mvslocation.setViewName("addallergylocation");
		}else{
			mvslocation.setViewName("index");
			throw new ModelAndViewDefiningException(mvslocation);
		}
		return allergyReactionCommand;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception{
		Map referenceData=new HashMap();
		// A request without adminUid gets an empty map, so allergyLocationList is neither fetched
		// nor put in the model.
		if(request.getSession().getAttribute("adminUid")!=null){
			List allergyLocationList=doctorManager.getAllergyLocationList();
			referenceData.put("allergyLocationList",allergyLocationList);
		}
		return referenceData;
	}
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#onSubmit(java.lang.Object)
	 * To update existing Allergy Reaction details after editing details.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception{
		// Reads the session user and arid from the current request, so the update goes to the
		// reaction named in the submitted form rather than to the last one loaded.
		String loginuserid=(String)request.getSession().getAttribute("adminUid");
		return saveAllergyReaction(command, loginuserid, request.getParameter("arid"));
	}
	/**
	 * Passes the values cached by the most recent formBackingObject call instead of anything from
	 * the current request.
	 */
	public ModelAndView onSubmit(Object command) throws ServletException{
		return saveAllergyReaction(command, loginuserid, allergyreactionid);
	}
	private ModelAndView saveAllergyReaction(Object command, String loginuserid, String allergyreactionid) throws ServletException{
		AllergyReactionCommand allergyReactionCommand=(AllergyReactionCommand)command;
		AllergyReaction allergyReaction=new AllergyReaction();
		String strTarget = null;
		if(loginuserid!=null){
			// arid must be a decimal integer string: arid=4 updates record 4, while a null or
			// non-numeric value throws NumberFormatException and nothing is saved.
			allergyReaction.setAllergyreactionid(Integer.parseInt(allergyreactionid));
			allergyReaction.setAllergyreactionname(allergyReactionCommand.getAllergyreactionname());
			// The location id comes from the bound command, so the location in the submitted form
			// is saved together with the name.
			allergyReaction.setAllergylocationid(allergyReactionCommand.getAllergylocationid());
			doctorManager.updateAllergyReaction(allergyReaction);
			strTarget="viewallergyreaction.html";
		}else{
			strTarget="adminlogin.html";
		}
		// A logged-out submit skips the update and redirects to adminlogin.html; a successful one
		// goes to viewallergyreaction.html.
		return new ModelAndView(new RedirectView(strTarget));
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	

}
