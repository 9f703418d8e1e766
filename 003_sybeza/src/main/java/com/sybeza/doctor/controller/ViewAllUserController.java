/*
 * Lists the doctors who share the logged-in user's practice, each with a specialty name and an
 * edit level name, for the "viewalluser" view. The handler reads the user id from the session and
 * looks up that user's doctor information to find the practice id. It then fetches every doctor
 * information row for that practice, loads the matching Doctor for each row, and resolves the two
 * lookup ids through the injected DoctorManager. Requests without a session user id go to the
 * "index" view.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.EditLevel;
import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.service.DoctorManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewAllUserController extends SimpleFormController {
	
	private DoctorManager doctorManager;

	public ModelAndView handleRequest(HttpServletRequest request ,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();			
			HttpSession session = request.getSession();
			String userid = (String)session.getAttribute("userId");
			String roleid = (String)session.getAttribute("roleId");
		
		if (userid != null) {
			modelAndView.setViewName("viewalluser");
			List doctorList = new ArrayList();
			// Only the first doctor information row for the user decides the practice; if there is
			// none, the page still renders with an empty doctorList.
			List docInfoList = doctorManager.getDoctorInfoListById(userid);
			if (docInfoList != null && docInfoList.size() > 0) {
				DoctorInformation doctorInformation = (DoctorInformation)docInfoList.get(0);
				int practiceid = doctorInformation.getPracticeid();
				List docInfoList2 = doctorManager.getDoctorInfoListByPracticeId(String.valueOf(practiceid));
				if (docInfoList2 != null && docInfoList2.size() > 0) {
					for (int i = 0; i < docInfoList2.size();i++) {
						DoctorInformation doctorInformation2 = (DoctorInformation)docInfoList2.get(i);
						List docList = doctorManager.getDoctorListById(doctorInformation2.getUserid());
						// Rows whose user id has no Doctor record are skipped, so the result can
						// be shorter than the practice's information list.
						if (docList != null && docList.size() > 0) {
							Doctor doctor = (Doctor)docList.get(0);
							List specialtyList = doctorManager.getSpecialtyListById(String.valueOf(doctorInformation2.getSpecialityid()));
							if (specialtyList != null && specialtyList.size() > 0) {
								Specialty specialty = (Specialty)specialtyList.get(0);
								doctor.setSpecialtyname(specialty.getSpecialityname());
							} else {
								// A missing specialty falls back to the literal "Not Specify" so
								// the view always has text to show; the edit level below follows
								// the same rule.
								doctor.setSpecialtyname("Not Specify");
							}
							List editlevelList = doctorManager.getEditLevelListById(String.valueOf(doctorInformation2.getEditlavelid()));
							if (editlevelList != null && editlevelList.size() > 0) {
								EditLevel editLevel = (EditLevel)editlevelList.get(0);
								doctor.setEditlevelname(editLevel.getEditlevelname());
							} else {
								doctor.setEditlevelname("Not Specify");
							}
							doctorList.add(doctor);
						}
					}
				}
			}
			// roleid and the possibly empty doctorList are added on every path where the user is
			// logged in.
			modelAndView.addObject("roleid", roleid);
			modelAndView.addObject("doctorList", doctorList);
		} else {
			modelAndView.setViewName("index");
		}
		
		
		return modelAndView;
	}

	/**
	 * Injection point for the manager; handleRequest uses it without a null check, so it must be
	 * set first.
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}	
}
