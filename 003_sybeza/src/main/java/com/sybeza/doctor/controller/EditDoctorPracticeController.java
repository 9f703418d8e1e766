/*
 * Lets the logged-in user edit their practice through a Spring form. formBackingObject loads the
 * first practice listed for the session's userId and copies its title, phone, fax and timezone
 * into a PracticeCommand. referenceData adds the list of time zones to choose from, and onSubmit
 * writes the edited values back. The practice id and name are not form fields: formBackingObject
 * stores them in the session under editPracticeId and editPracticeName, and onSubmit reads them
 * from there. A submit therefore updates whatever practice the last form load stored. With no
 * userId in the session, the submit redirects to login.html.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.command.PracticeCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditDoctorPracticeController extends SimpleFormController{
	private DoctorManager doctorManager;
	HttpSession session = null;
	
	String userid=null;
	int practiceid;
	String practicename=null;
	
	/**
	 * Returns an empty command when there is no userId or the user has no practice, so the form
	 * shows blank fields. In that case the editPracticeId and editPracticeName session keys are
	 * not touched and keep any earlier value.
	 */
	protected Object  formBackingObject(HttpServletRequest request)
	throws Exception {
		PracticeCommand practiceCommand = new PracticeCommand();
		ModelAndView mav =  new ModelAndView();
		HttpSession session = request.getSession();
		String userid =(String)session.getAttribute("userId");
		if(userid!=null)
		{
			List practiceList=doctorManager.getPracticeListByUserId(userid);
			if(practiceList!=null && practiceList.size()>0)
			{
				Practice practice=(Practice)practiceList.get(0);
				// Stored as an Integer because onSubmit casts this session value back to Integer.
				session.setAttribute("editPracticeId", new Integer(practice.getPracticeid()));
				session.setAttribute("editPracticeName", practice.getPracticename());
				
				practiceCommand.setPracticetitle(practice.getPracticetitle());
				practiceCommand.setPhone(practice.getPhone());
				practiceCommand.setFax(practice.getFax());
				practiceCommand.setTimezone(practice.getTimezone());
				
				
			}
			mav.setViewName("editdoctorpractice");
		}else{
			mav.setViewName("index");
		}
		
		return practiceCommand;
	}


	/**
	 * Reads userId from the session itself, so it does not depend on formBackingObject having run
	 * first; without a userId the map is empty.
	 */
	protected Map  referenceData(HttpServletRequest request)
    throws Exception {
		Map map = new HashMap();
		HttpSession session = request.getSession();
		String userid = (String)session.getAttribute("userId");
		if(userid!=null)
		{
			map.put("userid", userid);
			map.put("practicename", session.getAttribute("editPracticeName"));
			
			List timeZoneList=doctorManager.getTimeZoneList();
			map.put("timeZoneList",timeZoneList);
			
		}
		return map; 
	}


	public ModelAndView onSubmit(Object command) throws ServletException {
		
		PracticeCommand practiceCommand = (PracticeCommand) command;
		Practice practice=new Practice();
		String viewPage=null;
		// onSubmit(Object) is given no request, so the session is reached through the request
		// Spring binds to the current thread.
		HttpSession session = ((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
		String userid = (String)session.getAttribute("userId");
		if(userid!=null)
		{
			Integer editPracticeId = (Integer)session.getAttribute("editPracticeId");
			// A missing editPracticeId becomes practice id 0 instead of failing on the unboxing.
			practice.setPracticeid(editPracticeId != null ? editPracticeId.intValue() : 0);
			practice.setPracticename((String)session.getAttribute("editPracticeName"));
			practice.setUserid(userid);
			practice.setPracticetitle(practiceCommand.getPracticetitle());
			practice.setPhone(practiceCommand.getPhone());
			practice.setFax(practiceCommand.getFax());
			practice.setTimezone(practiceCommand.getTimezone());
			
			doctorManager.updatePractice(practice);
			viewPage="doctorpractice.html";
		}else{
			viewPage="login.html";
		}
		
		
		// Both outcomes are redirects, so the browser ends on a GET of the target page.
		return new ModelAndView(new RedirectView(viewPage));

	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
