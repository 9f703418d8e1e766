/*
 * Serves the admin page listing allergy subtypes: for a session with an admin id it loads all
 * subtypes and fills each with the name of its allergy type, otherwise it returns the index view.
 * The type lookup runs once per subtype, giving n+1 manager calls for n subtypes.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.bean.AllergyType;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewAllergySubTypeController extends SimpleFormController {
	private DoctorManager doctorManager;

	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String adminUid = (String) session.getAttribute("adminUid");
		if (adminUid != null) {
			modelAndView.setViewName("viewallergysubtype");
			List<AllergySubType> allergysubtypeList = this.doctorManager
					.getAllergySubTypeList();
			// A null or empty list skips this step but is still added to the model.
			if (allergysubtypeList != null && allergysubtypeList.size() > 0) {
				for (int i = 0; i < allergysubtypeList.size(); i++) {
					AllergySubType allergySubType = allergysubtypeList.get(i);
					// The type id is passed as a string; only the first returned type supplies the
					// name, and a subtype with no match is left unchanged.
					List<AllergyType> allergyTypeList = this.doctorManager
							.getAllergyTypeListById(String
									.valueOf(allergySubType.getAllergytypeid()));
					if (allergyTypeList != null && allergyTypeList.size() > 0) {
						AllergyType allergyType = allergyTypeList.get(0);
						allergySubType.setAllergytypename(allergyType
								.getAllergytypename());
					}

				}
			}
			modelAndView.addObject("allergysubtypeList", allergysubtypeList);
		} else {
			modelAndView.setViewName("index");
		}
		return modelAndView;

	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
