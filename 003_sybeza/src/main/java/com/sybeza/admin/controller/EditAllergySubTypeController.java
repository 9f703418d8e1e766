/*
 * Loads one allergy subtype into the editallergysubtype form and saves its name and parent allergy
 * type id through DoctorManager. formBackingObject checks the admin session, reads the astid
 * parameter and copies the first matching record's name and type id into a new
 * AllergySubTypeCommand. referenceData adds the full allergy type list to the model as
 * allergyTypeList. On submit, the request-based onSubmit passes the session user and astid to
 * saveAllergySubType, which updates the record and redirects to the subtype list.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.command.AllergySubTypeCommand;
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
 * To edit existing Allergy SubType details.
 *
 */
public class EditAllergySubTypeController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	/**
	 * These fields are set on each formBackingObject call; the one-argument onSubmit takes
	 * loginuserid and allergysubtypeid from them.
	 */
	String allergysubtypeid=null;
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#formBackingObject(javax.servlet.http.HttpServletRequest)
	 * To display existing Allergy SubType details.
	 * @throws Exception 
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception{
		AllergySubTypeCommand allergySubTypeCommand=new AllergySubTypeCommand();
		ModelAndView mvsstype=new ModelAndView();
		session=request.getSession();
		loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		// A null adminUid sends the user to the index view through the thrown
		// ModelAndViewDefiningException, so the lookup below is skipped.
		if(loginuserid!=null){
			allergysubtypeid=request.getParameter("astid");
			List allergysubtypeList=doctorManager.getAllergySubTypeListById(allergysubtypeid);
			// When the lookup returns null or an empty list, both the name and the type id stay
			// unset and the form opens blank.
			if(null!=allergysubtypeList&&allergysubtypeList.size()>0){
				AllergySubType allergySubType=(AllergySubType)allergysubtypeList.get(0);
				allergySubTypeCommand.setAllergysubtypename(allergySubType.getAllergysubtypename());
				allergySubTypeCommand.setAllergytypeid(allergySubType.getAllergytypeid());
			}
			mvsstype.setViewName("editallergysubtype");
		}else{
			mvsstype.setViewName("index");
			throw new ModelAndViewDefiningException(mvsstype);
		}
		return allergySubTypeCommand;
	}
	protected Map referenceData(HttpServletRequest request) throws Exception{
		Map referenceData=new HashMap();
		// Only a logged-in admin gets allergyTypeList; otherwise the map returned is empty and
		// DoctorManager is not called.
		if(request.getSession().getAttribute("adminUid")!=null){
			List allergyTypeList=doctorManager.getAllergyTypeList();
			referenceData.put("allergyTypeList",allergyTypeList);
		}
		return referenceData;
	}
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.mvc.AbstractFormController#onSubmit(java.lang.Object)
	 * To update existing Allergy SubType details after editing details.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception{
		String loginuserid=(String)request.getSession().getAttribute("adminUid");
		// astid is read from the submitted request, so the subtype updated is the one in the
		// posted form.
		return saveAllergySubType(command, loginuserid, request.getParameter("astid"));
	}
	public ModelAndView onSubmit(Object command) throws ServletException{
		// Uses the cached fields from the last formBackingObject call instead of the current
		// request.
		return saveAllergySubType(command, loginuserid, allergysubtypeid);
	}
	private ModelAndView saveAllergySubType(Object command, String loginuserid, String allergysubtypeid) throws ServletException{
		AllergySubTypeCommand allergySubTypeCommand=(AllergySubTypeCommand)command;
		AllergySubType allergySubType=new AllergySubType();
		String strTarget = null;
		if(loginuserid!=null){
			// astid must parse as an int: astid=9 updates subtype 9, while a missing or
			// non-numeric value throws NumberFormatException before the update.
			allergySubType.setAllergysubtypeid(Integer.parseInt(allergysubtypeid));
			allergySubType.setAllergysubtypename(allergySubTypeCommand.getAllergysubtypename());
			// The type id is taken from the bound command, so moving a subtype to another allergy
			// type is saved in the same update as its name.
			allergySubType.setAllergytypeid(allergySubTypeCommand.getAllergytypeid());
			doctorManager.updateAllergySubType(allergySubType);
			strTarget="viewallergysubtype.html";
		}else{
			strTarget="adminlogin.html";
		}
		// Redirects to viewallergysubtype.html after saving, or to adminlogin.html without saving
		// when no admin id is present.
		return new ModelAndView(new RedirectView(strTarget));
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	

}
