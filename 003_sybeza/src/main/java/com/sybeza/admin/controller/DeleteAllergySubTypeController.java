package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * This is DeleteAllergySubType Controller. This class extends SimpleFormController class.
 * This class deletes an allergy sub type and redirects to the allergy sub type list.
 * 
 */
public class DeleteAllergySubTypeController extends SimpleFormController 
{	
	private DoctorManager doctorManager;
	/**
	 * This method is used to handle the request
	 * @param request
	 * @param response
	 * @return ModelAndView
	 
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ModelAndView mv = new ModelAndView();
		HttpSession session= request.getSession();	
		String redirectUrl = null;  
        
        String loginuserid= (String) session.getAttribute("adminUid");
               
        if(loginuserid != null)
        {	        
	        String allergysubtypeid = request.getParameter("astid");
	        List allergysubtypeList = doctorManager.getAllergySubTypeListById(allergysubtypeid);         
	        if(allergysubtypeList != null && allergysubtypeList.size()>0)
	        {
	        	AllergySubType allergySubType = (AllergySubType)allergysubtypeList.get(0);
	        	doctorManager.deleteAllergySubType(allergySubType);
	        }
	        redirectUrl = "viewallergysubtype.html";
        }
        else
        {
        	redirectUrl = "adminlogin.html";
        }		        
		return new ModelAndView(new RedirectView(redirectUrl));		
	}				
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
