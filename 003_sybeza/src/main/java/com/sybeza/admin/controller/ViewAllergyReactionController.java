/*
 * Serves the admin page listing allergy reactions: with an admin id in the session it loads all
 * reactions from DoctorManager and copies each one's location name onto it, otherwise it returns
 * the index view. Each reaction triggers its own location lookup, so n reactions mean n+1 manager
 * calls.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * Overriding handleRequest replaces the inherited handling, so no form binding or validation from
 * SimpleFormController runs.
 */
public class ViewAllergyReactionController extends SimpleFormController {
	private DoctorManager doctorManager;

	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String adminUid = (String) session.getAttribute("adminUid");
		if (adminUid != null) {
			modelAndView.setViewName("viewallergyreaction");
			List<AllergyReaction> allergyreactionList = this.doctorManager
					.getAllergyReactionList();
			if (allergyreactionList != null && allergyreactionList.size() > 0) {
				for (int i = 0; i < allergyreactionList.size(); i++) {
					AllergyReaction allergyReaction = allergyreactionList
							.get(i);
					// The location id goes through String.valueOf for the lookup; only the first
					// match is used, and a reaction with no match keeps its existing location
					// name.
					List<AllergyLocation> allergyLocationList = this.doctorManager
							.getAllergyLocationListById(String.valueOf(allergyReaction
									.getAllergylocationid()));
					if (allergyLocationList != null
							&& allergyLocationList.size() > 0) {
						AllergyLocation allergyLocation = allergyLocationList
								.get(0);
						allergyReaction.setAllergylocationname(allergyLocation
								.getAllergylocationname());
					}

				}
			}
			modelAndView.addObject("allergyreactionList", allergyreactionList);
		} else {
			modelAndView.setViewName("index");
		}

		return modelAndView;

	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
