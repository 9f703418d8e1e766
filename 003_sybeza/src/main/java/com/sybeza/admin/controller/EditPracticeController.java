/*
 * Lets a logged-in admin edit one practice's title, phone, fax and time zone through Spring's form
 * workflow. formBackingObject loads the practice named by the "pid" request parameter and copies
 * the editable values into a PracticeCommand. It keeps the practice's id, name and owner id in
 * instance fields. referenceData then exposes those kept values and the time zone list to the
 * view. onSubmit rebuilds a Practice from the kept fields plus the submitted command and saves it,
 * so it relies on formBackingObject having run first on the same controller instance.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.command.PracticeCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditPracticeController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session = null;
	
	/**
	 * Set in formBackingObject from the "adminUid" session attribute; referenceData and onSubmit
	 * treat null as not logged in.
	 */
	String loginuserid=null;
	String userid=null;
	/**
	 * Carry the loaded practice's id, name and owner id to onSubmit, which writes them back
	 * unchanged because the form cannot edit them.
	 */
	int practiceid;
	String practicename=null;
	
	
	
	/**
	 * Synchronized, so only one request at a time passes through this controller instance while
	 * the fields hold per-request values.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}
	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		PracticeCommand practiceCommand = new PracticeCommand();
		// Cleared first, so when no practice matches "pid" the fields hold 0 and nulls instead of
		// an earlier request's values.
		practiceid=0; practicename=null; userid=null;
		ModelAndView modelAndView = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		if(loginuserid!=null)
		{
			String pracid = request.getParameter("pid");
			List practiceList = doctorManager.getPracticeListById(pracid);
			if(practiceList!=null && practiceList.size()>0)
			{
				// Only the first match is used; a null or empty list leaves the command blank.
				Practice practice = (Practice) practiceList.get(0);
				practiceid=practice.getPracticeid();
				practicename=practice.getPracticename();
				userid=practice.getUserid();
				
				practiceCommand.setPracticetitle(practice.getPracticetitle());
				practiceCommand.setPhone(practice.getPhone());
				practiceCommand.setFax(practice.getFax());
				practiceCommand.setTimezone(practice.getTimezone());
			}
			modelAndView.setViewName("editpractice");
	    }
		else
		{
			modelAndView.setViewName("index");
			// Spring renders the attached "index" view instead of the form, so visitors without an
			// admin session never see the edit page.
			throw new ModelAndViewDefiningException(modelAndView);
		}
		
		return practiceCommand;
	}
	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		// Without an admin session the map stays empty.
		if(loginuserid!=null)
		 {
			dataMap.put("userid",userid);
			dataMap.put("practicename", practicename);
			List timeZoneList = doctorManager.getTimeZoneList();
			dataMap.put("timeZoneList", timeZoneList);
		 }
			
		return dataMap;
	}
	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		PracticeCommand practiceCommand = (PracticeCommand) command;
		Practice practice = new Practice();
		String redirectPath = null;
		if(loginuserid!=null)
		{
			practice.setPracticeid(practiceid);
			practice.setPracticename(practicename);
			practice.setUserid(userid);
			practice.setPracticetitle(practiceCommand.getPracticetitle());
			practice.setPhone(practiceCommand.getPhone());
			practice.setFax(practiceCommand.getFax());
			practice.setTimezone(practiceCommand.getTimezone());
			doctorManager.updatePractice(practice);
			redirectPath = "viewpractice.html";
		}
		else
		{
		    redirectPath = "login.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
	}
	/**
	 * @param doctorManager the doctorManager to set
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
