/*
 * Completes a sign-up. When the doctor, doctor-information and practice objects are all in the
 * session, it saves them, removes them from the session and emails the new account details. The
 * signupsuccess view is returned whether or not they were present.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.Encode;
import com.sybeza.common.MailSending;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.service.DoctorManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class DoctorRegistrationSuccessfull extends SimpleFormController {
private DoctorManager doctorManager;

	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView=new ModelAndView("signupsuccess");
		HttpSession session=request.getSession();
		Doctor doctor=(Doctor)session.getAttribute("doc");
		DoctorInformation doctorInformation=(DoctorInformation)session.getAttribute("docInfo");
		Practice practice=(Practice)session.getAttribute("prac");
		if (doctor!=null && doctorInformation!=null && practice!=null){
			doctorManager.saveDoctor(doctor);
			doctorManager.saveDoctorInformation(doctorInformation);
			doctorManager.savePractice(practice);
			// Removing the attributes means a repeated request finds nothing and saves no second
			// copy.
			session.removeAttribute("doc");
			session.removeAttribute("docInfo");
			session.removeAttribute("prac");
			String msgto=doctor.getEmail();
    		String msgfrom="info@clinic-portal.example";
    		String msgsub="Congratulation";
    		// The HTML body names the doctor and gives the practice name, the user id and the
    		// password after Encode.decodeString.
    		String msgbody=(new StringBuffer("<html><body>Hi, ")).append(doctor.getFname()).append(" ").append(doctor.getLname()).append(", Your Account has been created successfully.<br> Your Practice Id is: ").append(practice.getPracticename()).append(" User Id is: ").append(doctor.getUserid()).append(" And Password is: ").append(Encode.decodeString(doctor.getPassword())).append("  </body></html>").toString();
    		// Mail is sent only after all three saves have returned.
    		MailSending.sendMail(msgto, msgfrom, msgsub, msgbody);
		}
		return modelAndView;
	}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
