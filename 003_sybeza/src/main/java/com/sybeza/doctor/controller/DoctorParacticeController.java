/*
 * Displays the practice of the logged-in user, overriding handleRequest so the form workflow is
 * bypassed.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.bean.TimeZone;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class DoctorParacticeController extends SimpleFormController{
	private DoctorManager doctorManager;
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	
	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView=new ModelAndView();
		HttpSession session=request.getSession();
		String userid=(String)session.getAttribute("userId");
		
		// Without a userId in the session the index view is shown with no model data.
		if (userid!=null){
			modelAndView.setViewName("doctorpractice");
			List practiceList=doctorManager.getPracticeListByUserId(userid);
			// Only the first practice gets its time zone id resolved to a name; when no matching
			// time zone exists it is labelled "Not Specified".
			if (practiceList!=null && practiceList.size()>0){
				Practice practice=(Practice)practiceList.get(0);
				List timeZoneList=doctorManager.getTimeZoneListById(String.valueOf(practice.getTimezone()));
				if (timeZoneList!=null && timeZoneList.size()>0){
					TimeZone timeZone=(TimeZone)timeZoneList.get(0);
					practice.setTimezonename(timeZone.getTimezonename());
				}else
					practice.setTimezonename("Not Specified");
			}
			// The list is added even when null or empty, so the view must handle both.
			modelAndView.addObject("practiceList", practiceList);
		}else
			modelAndView.setViewName("index");
		
		return modelAndView;
	}
}
