/*
 * Lists the signed documents of the session user's practice for the "viewsingeddocument" view. It
 * fetches by the practice id taken from the session and cuts each comment to 20 characters. It
 * then adds the document type name and the provider's first and last name, each from a single-row
 * lookup. Requests without a session user id go to "index".
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.bean.DocumentType;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewSingedDocumentController extends SimpleFormController {
	private DoctorManager doctorManager;
	public ModelAndView handleRequest(HttpServletRequest request ,HttpServletResponse response) throws Exception{
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String)session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String practiceid = (String)session.getAttribute("practiceId");

		if (userid != null) {
			modelAndView.setViewName("viewsingeddocument");
			// The practice id is passed as the raw session string, with no conversion or check.
			List documentList = doctorManager.getSingedDocumentListByPracticeId(practiceid);
			if (documentList != null && documentList.size() > 0) {
				for (int i = 0; i < documentList.size(); i++) {
					Document document = (Document)documentList.get(i);
					// A comment of 21 or more characters is replaced by its first 20; shorter ones
					// are left as they are.
					if (document.getComments().length()>20) {
						document.setComments(document.getComments().substring(0,20));
					}
					List documenttypeList = doctorManager.getDocumentTypeListById(String.valueOf(document.getDocumenttypeid()));
					if (documenttypeList != null && documenttypeList.size() > 0) {
						DocumentType documentType = (DocumentType)documenttypeList.get(0);
						document.setDocumenttypename(documentType.getDocumenttypename());
					}
					// When no Doctor matches the provider id, the provider name is left unset.
					List doctorList = doctorManager.getDoctorListById(document.getProviderid());
					if (doctorList != null && doctorList.size() > 0) {
						Doctor doctor = (Doctor)doctorList.get(0);
						document.setProvidername(new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
					}
				}
			}
			// The list goes into the model even when empty, with roleid added after it.
			modelAndView.addObject("documentList", documentList);
			modelAndView.addObject("roleid", roleid);
		} else {
			modelAndView.setViewName("index");
		}
		
		return modelAndView;
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	
}
