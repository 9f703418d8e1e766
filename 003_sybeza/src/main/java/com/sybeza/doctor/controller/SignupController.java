/*
 * Collects a new doctor's sign-up details and stages them in the session for a confirmation step.
 * referenceData supplies the specialty list for the form. onSubmit derives a practice name and a
 * user id that checkUser does not report as taken. It copies the submitted fields into a Doctor
 * with role "1" and into a DoctorInformation that carries the chosen specialty's name. Both
 * objects go under the doc and docInfo session keys before the redirect to confirmsignup.html;
 * DoctorManager is only read here, never written.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.command.DoctorCommand;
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

public class SignupController extends SimpleFormController {

	private DoctorManager doctorManager;

	HttpSession session = null;

	protected Object formBackingObject(HttpServletRequest request)throws Exception {
		DoctorCommand doctorCommand = new DoctorCommand();
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("signup");
		session = request.getSession();		
		return doctorCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		List specialtyList = doctorManager.getSpecialtyList();
		dataMap.put("specialtyList",specialtyList);
		return dataMap;
	}

	public ModelAndView onSubmit(Object command) throws ServletException {
		DoctorCommand doctorCommand = (DoctorCommand) command;
		Doctor doctor = new Doctor();
		DoctorInformation doctorInformation = new DoctorInformation();
		String redirectPath = null;
		String practicename = null;		
		// The practice name is the first name, the last name, the word "practice" and the result
		// of randamText(4), so "Ann" and "Lee" give "AnnLeepractice" followed by that suffix. A
		// first name of one character or fewer leaves it null.
		if(doctorCommand.getFname().length() > 1 ){
			practicename = new StringBuffer().append(doctorCommand.getFname()).append(doctorCommand.getLname()).append("practice").append(ControllerHelper.randamText(4)).toString();
		}
		String userid = generateUserid(doctorCommand.getFname(),doctorCommand.getLname());	
		doctor.setUserid(userid);
		doctor.setFname(doctorCommand.getFname());
		doctor.setLname(doctorCommand.getLname());
		doctor.setPhone(doctorCommand.getPhone());
		doctor.setEmail(doctorCommand.getEmail());
		doctor.setRoleid("1");
		doctorInformation.setUserid(userid);
		doctorInformation.setSpecialityid(doctorCommand.getSpecialityid());
		// If the specialty id matches nothing, specialityname stays unset while the id is still
		// stored.
		List specialityList = doctorManager.getSpecialtyListById(String.valueOf(doctorCommand.getSpecialityid()));
		if(specialityList!=null && specialityList.size()>0){
			Specialty specialty = (Specialty)specialityList.get(0);
			doctorInformation.setSpecialityname(specialty.getSpecialityname());
		}
		doctorInformation.setPracticename(practicename);
		HttpSession session = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
		// These session objects are the only handoff to the confirmation page, and a new signup in
		// the same session replaces them.
		session.setAttribute("doc",doctor);
		session.setAttribute("docInfo",doctorInformation);
		redirectPath = "confirmsignup.html";		
				
		return new ModelAndView(new RedirectView(redirectPath));
	}	
	
	/**
	 * Builds an id from the first letter of the first name, the whole last name and randamText(3),
	 * so "Ann" and "Lee" give "ALee" followed by the suffix. A first name of one character or
	 * fewer is used as it is, so passing the shortened name into the retry gives the same prefix.
	 */
	private String generateUserid(String fname,String lname){
		String userid = null;
		String randNum = ControllerHelper.randamText(3);
		if(fname.length() > 1){
			fname = fname.substring(0,1);
		}		
		userid = new StringBuffer().append(fname).append(lname).append(randNum).toString();
		boolean status = doctorManager.checkUser(userid);
		// id already taken: try again with a new random suffix
		if(status){
			userid = generateUserid(fname, lname);
		}
		return userid;
	}
	
	/**
	 * @param doctorManager the doctorManager to set
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
