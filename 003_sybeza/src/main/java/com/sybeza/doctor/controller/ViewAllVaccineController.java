/*
 * Shows the vaccine lots of the logged-in user's practice in the "viewallvaccine" view, each lot
 * labelled with its practice name and vaccine type name. The practice id comes from the first
 * doctor information row for the session user, not from a session attribute. A missing user id, no
 * information row, or a practice id of 0 all send the request to "index". The lots are fetched
 * once through DoctorManager, and each is filled in place by two further lookups before the same
 * list goes into the model.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.bean.VaccineLot;
import com.sybeza.doctor.bean.VaccineType;
import com.sybeza.doctor.service.DoctorManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewAllVaccineController extends SimpleFormController {
	
	private DoctorManager doctorManager;
		
	public ModelAndView handleRequest(HttpServletRequest request ,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String)session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
	
		int practiceid = 0;
		
		if (userid != null) {
			
			List doctorinfoList = doctorManager.getDoctorInfoListById(userid);
			if (doctorinfoList != null && doctorinfoList.size() > 0) {
				DoctorInformation doctorInformation = (DoctorInformation)doctorinfoList.get(0);
				practiceid = doctorInformation.getPracticeid();
				// A practice id of 0 counts as no practice and leads back to index rather than to
				// an empty list.
				if (practiceid != 0) {
					List vaccineList = doctorManager.getVaccineLotListByPracticeId(String.valueOf(practiceid));
					if (vaccineList != null && vaccineList.size() > 0) {
						for (int i = 0; i < vaccineList.size();i++) {
							VaccineLot vaccineLot = (VaccineLot)vaccineList.get(i);
							// Lots are changed in place; when a lookup finds nothing, that name
							// field keeps whatever the lot already held.
							List practiceList = doctorManager.getPracticeListById(String.valueOf(vaccineLot.getPracticeid()));
							if (practiceList != null && practiceList.size() > 0) {
								Practice practice = (Practice)practiceList.get(0);
								vaccineLot.setPracticename(practice.getPracticename());
							}
							List vaccinetypeList = doctorManager.getVaccineTypeListById(String.valueOf(vaccineLot.getVaccinetypeid()));
							if (vaccinetypeList != null && vaccinetypeList.size() > 0) {
								VaccineType vaccineType = (VaccineType)vaccinetypeList.get(0);
								vaccineLot.setVaccinetypename(vaccineType.getVaccinetypename());
							}
							
						}
						modelAndView.addObject("roleid", roleid);
						modelAndView.addObject("vaccineList", vaccineList);
						modelAndView.setViewName("viewallvaccine");
					} else {
						// An empty or null result still renders the page, but with a new empty
						// list so the view gets a list object.
						modelAndView.addObject("roleid", roleid);
						modelAndView.addObject("vaccineList", new ArrayList());
						modelAndView.setViewName("viewallvaccine");
					}
				} else {
					modelAndView.setViewName("index");
				}
			} else {
				modelAndView.setViewName("index");
			}
		} else {
			modelAndView.setViewName("index");
		}
		
		return modelAndView;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	
	
}
