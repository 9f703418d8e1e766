/*
 * Builds the logged-in doctor's profile page and handles a credential check on submit.
 * formBackingObject copies the session and its userId and roleId into instance fields, which
 * referenceData and onSubmit then read. For that reason every request passes through the
 * synchronized handleRequestInternal. referenceData takes the first doctor record and attaches its
 * specialty and edit level names and its education, award and association lists. onSubmit checks
 * the user id, password and practice name, and on success stores the user id in the session.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.EditLevel;
import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DoctorProfileController extends SimpleFormController {
	private DoctorManager doctorManager;
	/**
	 * Per-request state kept on the shared controller; it holds for the current request only while
	 * handleRequestInternal's lock is held.
	 */
	HttpSession session=null;
	String userid=null;
	String roleid=null;
	/**
	 * Synchronized so that the fields written by formBackingObject still belong to this request
	 * when referenceData or onSubmit read them later in the same call.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		DoctorCommand doctorCommand=new DoctorCommand();
		ModelAndView modelAndView=new ModelAndView();
		session=request.getSession();
		userid=(String)session.getAttribute("userId");
		roleid=(String)session.getAttribute("roleId");
		if (userid!=null)
			modelAndView.setViewName("doctorprofile");
		else
			modelAndView.setViewName("index");
		return doctorCommand;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap=new HashMap();
		// Relies on userid set by formBackingObject, which Spring calls before referenceData when
		// showing the form.
		if (userid!=null){
			List doctorList=doctorManager.getDoctorListById(userid);
			if (doctorList!=null && doctorList.size()>0){
				Doctor doctor=(Doctor)doctorList.get(0);
				List doctorInfoList=doctorManager.getDoctorInfoListById(userid);
				// Specialty and edit level names are looked up only when a doctor-information row
				// exists; a missing specialty or level leaves its name unset.
				if (doctorInfoList!=null && doctorInfoList.size()>0){
					DoctorInformation doctorInformation=(DoctorInformation)doctorInfoList.get(0);
					List specialtyList=doctorManager.getSpecialtyListById(String.valueOf(doctorInformation.getSpecialityid()));
				
					if (specialtyList!=null && specialtyList.size()>0){
						Specialty specialty=(Specialty)specialtyList.get(0);
						doctor.setSpecialtyname(specialty.getSpecialityname());
					
				}
				List editleveList=doctorManager.getEditLevelListById(String.valueOf(doctorInformation.getEditlavelid()));
					
					if (editleveList!=null && editleveList.size()>0){
						EditLevel editLevel=(EditLevel)editleveList.get(0);
						doctor.setEditlevelname(editLevel.getEditlevelname());
					}
				}
				// The three lists are attached only when the manager returns non-null.
				List educationList=doctorManager.getDoctorEducationListById(userid);
				if (educationList!=null)
					doctor.setEducationList(educationList);
				List awardList=doctorManager.getDoctorAwardListById(userid);
				if (awardList!=null)
					doctor.setAwardList(awardList);
				List associationList=doctorManager.getDoctorAssociationListById(userid);
				if (associationList!=null)
					doctor.setAssociationList(associationList);
			}
			dataMap.put("doctorList", doctorList);
			
			dataMap.put("roleid", roleid);
		}
		return dataMap;
	}
	
	
	public ModelAndView onSubmit(Object command) throws ServletException {
		DoctorCommand doctorCommand=(DoctorCommand)command;
		Doctor doctor=new Doctor();
		String redirectPath=null;
		String uid=doctorCommand.getUserid();
		String password=doctorCommand.getPassword();
		if (uid!=null && password!=null){
			doctor.setUserid(uid);
			doctor.setPassword(password);
			doctor.setPracticename(doctorCommand.getPracticename());
			// checkLogin decides on the user id, password and practice name together; a missing id
			// or password skips it and goes straight to the error page.
			boolean validUser=doctorManager.checkLogin(doctor);
			if (validUser){
				session.setAttribute("userId", uid);
				redirectPath=getSuccessView();
			}
			else
				redirectPath="login.html?mode=error";
		}else
			redirectPath="login.html?mode=error";
		return new ModelAndView(new RedirectView(redirectPath));
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
