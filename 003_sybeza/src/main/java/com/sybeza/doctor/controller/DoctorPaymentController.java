/*
 * Renders the payment page, filling it with account details from the doctor and doctor-information
 * objects kept in the session.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class DoctorPaymentController extends SimpleFormController {
	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView=new ModelAndView();
		HttpSession session=request.getSession();
		Doctor doctor=(Doctor)session.getAttribute("doc");
		DoctorInformation doctorInformation=(DoctorInformation)session.getAttribute("docInfo");
		Practice practice=(Practice)session.getAttribute("prac");
		
		// Both session objects must be present for any details to be added; otherwise the same
		// view is shown with an empty model.
		if (doctor!=null && doctorInformation!=null){
		modelAndView.addObject("uid", doctor.getUserid());
		modelAndView.addObject("pname", doctorInformation.getPracticename());
		modelAndView.addObject("email", doctor.getEmail());
		// The display name is the first name, a space, then the last name.
		modelAndView.addObject("name", (new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname())).toString());
		modelAndView.addObject("speciality", doctorInformation.getSpecialityname());
		}
		modelAndView.setViewName("doctorpayment");
		return modelAndView;
	}
}
