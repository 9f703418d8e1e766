/*
 * Marks a document as signed for a logged-in user, then returns to the document list. The document
 * id comes from the did request parameter. The status is set to 1 and saved only when the document
 * exists and its practice id equals the session's practiceId; any other case redirects without a
 * change.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class SignedDocumentController extends SimpleFormController {

	private DoctorManager doctorManager;	

	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception 
	{		
		ModelAndView modelAndView = new ModelAndView();	
		HttpSession session = request.getSession();		
		String redirectPath = null;
		String loginuserid  = (String) session.getAttribute("userId");
		String practiceid  = (String) session.getAttribute("practiceId");
		if(loginuserid!=null){					
			String documentid  = request.getParameter("did");
			List documentList = doctorManager.getDocumentListById(documentid);
			// The comparison is between strings: the numeric practice id is turned into text, so a
			// missing practiceId session attribute never matches and documents of another practice
			// are left untouched.
			if(documentList!=null && documentList.size()>0 && String.valueOf(((Document)documentList.get(0)).getPracticeid()).equals(practiceid)){
				Document document = (Document)documentList.get(0);
				document.setStatus(1);
				doctorManager.updateDocument(document);
			}
			redirectPath = "viewdocument.html";
		} else {
			redirectPath = "login.html";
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
