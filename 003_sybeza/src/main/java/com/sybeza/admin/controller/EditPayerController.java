/*
 * Lets a logged-in administrator edit a payer's name and status. formBackingObject loads the payer
 * given by the pid parameter into a PayerCommand and stores that id in the session as editPayerId.
 * onSubmit reads the id back from the session of the current request, updates the payer and
 * redirects to the payer list, so a form must be opened before it can be submitted.
 */
package com.sybeza.admin.controller;

import com.sybeza.doctor.bean.Payer;
import com.sybeza.doctor.command.PayerCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * @desc contoller class : EditPayerController Is used to edit the payer details.
 * 
 */
public class EditPayerController extends SimpleFormController{
	private DoctorManager doctorManager;
	/*For login and payer details*/
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	String payerid=null;
	
	protected Object formBackingObject(HttpServletRequest req) throws Exception {
		
		PayerCommand command=new PayerCommand();
		ModelAndView modelAndView = new ModelAndView();
		session = req.getSession();
		loginuserid=(String)session.getAttribute("adminUid");
		roleid=(String)session.getAttribute("roleId");
		
		
		/* For view particular payer details */
     if( (loginuserid!=null) ){
    	         String payerid=req.getParameter("pid");
    	         // The id is kept in the session so the later submit knows which payer to update.
    	         // Opening another payer in the same session replaces it.
    	         req.getSession().setAttribute("editPayerId", payerid);
    	        List list=doctorManager.getPayerListById(payerid);
    	        // Only the first match is copied; no match leaves the form empty.
    	        if(list!=null){
    	        	if(list.size()>0){
    	        		Payer payer=(Payer)list.get(0);
    	        		command.setPayername(payer.getPayername());
    	        		command.setStatus(payer.getStatus());
    				}
    				
    			}
    	        modelAndView.setViewName("addpayer");
          }
          else{
        	  // Throwing makes Spring render the index view instead of the form.
        	  modelAndView.setViewName("index");
        	  throw new ModelAndViewDefiningException(modelAndView);
          }
		
	    return command;
		}
	
/* To process the submitted data and redirect to the list of payers */

public ModelAndView onSubmit(Object command) throws ServletException {
	 PayerCommand command1= (PayerCommand)command;
	 Payer payer=new Payer();
	 String view = null;
	 // onSubmit receives no request, so the session comes from the request that Spring binds to
	 // the current thread.
	 String loginuserid=(String)((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession().getAttribute("adminUid");
	 
	 /*Set object for update payer information */
	 if(loginuserid!=null){
		 String payerid=(String)((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession().getAttribute("editPayerId");
		 // Integer.parseInt throws NumberFormatException when editPayerId is missing or not
		 // numeric, for example when no edit form was opened in this session.
		 payer.setPayerid(Integer.parseInt(payerid));
		 payer.setPayername(command1.getPayername());	
		 payer.setStatus(command1.getStatus());
		doctorManager.updatePayer(payer);
		view="viewpayer.html";
		
	 }
	 else
		 view="adminlogin.html";
	 
	 // Redirects to the payer list after the update, or to the admin login page.
	 return new ModelAndView(new RedirectView(view));
	}  

public void setDoctorManager(DoctorManager doctorManager){
	this.doctorManager=doctorManager;
}

}
