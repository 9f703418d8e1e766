/*
 * Handles the login form. Showing the form clears any signed-in user id from the session.
 * Submitting it checks the entered user id, password and practice name through DoctorManager. On
 * success it replaces the session with a fresh one and stores the role, user id and practice id in
 * it. It also records an attendance row for today if none exists yet, while every failure
 * redirects to the login page with an error mode. onSubmit receives only the command, so it gets
 * the current request from Spring's thread-bound RequestContextHolder.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Attendance;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class LoginController extends SimpleFormController {

	private DoctorManager doctorManager;

	HttpSession session = null;

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		DoctorCommand doctorCommand = new DoctorCommand();
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("login");
		HttpSession session = request.getSession();
		// Setting userId to null each time the form is shown signs out whoever was logged in on
		// this session, so later controllers that test userId for null treat the visitor as
		// anonymous.
		session.setAttribute("userId",null);
		return doctorCommand;
	}

	public ModelAndView onSubmit(Object command) throws ServletException {
		DoctorCommand doctorCommand = (DoctorCommand) command;
		HttpSession session = ((ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes()).getRequest().getSession();
		Doctor doctor = new Doctor();
		String redirectPath = null;
		String uid = doctorCommand.getUserid();
		String password = doctorCommand.getPassword();
		// Both fields must be present; a null in either skips the credential check and falls
		// through to the error redirect.
		if (uid != null && password != null){	
			doctor.setUserid(uid);
			doctor.setPassword(password);
			doctor.setPracticename(doctorCommand.getPracticename());
			boolean validUser = doctorManager.checkLogin(doctor);
			if (validUser) {
				List userList = doctorManager.getDoctorListById(uid);
				if(userList!=null && userList.size()>0){
					Doctor doctor2 = (Doctor)userList.get(0);		
					// Invalidating and then asking for a new session gives the logged-in user a
					// session different from the one used before login; the attributes below are
					// set only on that new session.
					session.invalidate();
					session = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
					session.setAttribute("roleId",doctor2.getRoleid());
					session.setAttribute("userId",uid);
					List DocInfoList = doctorManager.getDoctorInfoListById(uid);						
					if (DocInfoList != null && DocInfoList.size() > 0) {
						DoctorInformation doctorInformation = (DoctorInformation) DocInfoList.get(0);					
						session.setAttribute("practiceId",String.valueOf(doctorInformation.getPracticeid()));						
						// Attendance is keyed by user id and the current date from
						// ControllerHelper, so a second login on the same day finds the existing
						// record and skips saving another.
						boolean status = doctorManager.checkAttendance(uid,ControllerHelper.getDate());
						if(!status){
							Attendance attendance = new Attendance();
							attendance.setUserid(uid);
							attendance.setPracticeid(doctorInformation.getPracticeid());
							attendance.setDate(ControllerHelper.getDate());
							doctorManager.saveAttendance(attendance);
						}				
					}
					// If no DoctorInformation row exists, the login still succeeds, but practiceId
					// stays unset and no attendance is recorded.
					redirectPath = getSuccessView();
				}else{					
					redirectPath = "login.html?mode=error";
				}
			} else {
				redirectPath = "login.html?mode=error";
			}
		} else {
			redirectPath = "login.html?mode=error";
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
