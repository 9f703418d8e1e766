/*
 * Edits an existing subscription over two requests. formBackingObject needs an admin user id in
 * the session, loads the subscription named by the sid parameter, pre-fills the command and saves
 * that id in the session. onSubmit reads the id back, builds a Subscription from it and the
 * submitted fields, saves it through AdminManager and redirects to the list, so the form must be
 * shown first.
 */
package com.sybeza.admin.controller;

import com.sybeza.admin.bean.Subscription;
import com.sybeza.admin.command.SubscriptionCommand;
import com.sybeza.admin.service.AdminManager;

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

public class EditSubscriptionController extends SimpleFormController {

	private AdminManager adminManager;
	/**
	 * These fields belong to the controller instance and are overwritten on each formBackingObject
	 * call; onSubmit reads from the session instead.
	 */
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	String subscriptionid=null;
		
	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		SubscriptionCommand subscriptionCommand = new SubscriptionCommand();
		ModelAndView modelAndView = new ModelAndView();
		
		session=request.getSession();
		
		loginuserid=(String) session.getAttribute("adminUid");
		roleid=(String) session.getAttribute("roleId");
		
		if(loginuserid!=null){
			
			String subscriptionid=request.getParameter("sid");	
			// onSubmit gets no request parameters, so it reads this id from the session as
			// editSubscriptionId.
			request.getSession().setAttribute("editSubscriptionId", subscriptionid);
			
			List subscriptionList=adminManager.getSubscriptionListById(subscriptionid);
			// With no match the command keeps null value and description, so the form shows empty
			// fields.
			if(subscriptionList!=null && subscriptionList.size()>0){
				Subscription subscription=(Subscription)subscriptionList.get(0);
				subscriptionCommand.setSubscriptionvalue(subscription.getSubscriptionvalue());
				subscriptionCommand.setSubscriptiondescription(subscription.getSubscriptiondescription());
			}
			
			modelAndView.setViewName("editsubscription");
		}else{
			modelAndView.setViewName("index");
			// Throwing this makes Spring render the index view instead of the form.
			throw new ModelAndViewDefiningException(modelAndView);
		}
		return subscriptionCommand;
	}

	
	
	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		
		SubscriptionCommand subscriptionCommand = (SubscriptionCommand) command;
		Subscription subscription = new Subscription();
		String loginuserid=(String) currentSession().getAttribute("adminUid");
		String subscriptionid=(String) currentSession().getAttribute("editSubscriptionId");
		String redirectPath = null;
		
		if(loginuserid!=null){
			// parseInt throws NumberFormatException when the stored id is null or not numeric.
			subscription.setSubscriptionid(Integer.parseInt(subscriptionid));
			subscription.setSubscriptionvalue(subscriptionCommand.getSubscriptionvalue());
			subscription.setSubscriptiondescription(subscriptionCommand.getSubscriptiondescription());
			
			adminManager.updateSubscription(subscription);
			
			redirectPath="viewsubscription.html";
		}else{
			redirectPath = "adminlogin.html";
		}

		return new ModelAndView(new RedirectView(redirectPath));

	}

	public void setAdminManager(AdminManager adminManager) {
		this.adminManager = adminManager;
	}

	/**
	 * Gets the session from the request bound to the current thread, because onSubmit receives
	 * only the command.
	 */
	private static HttpSession currentSession() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	}
	
}
