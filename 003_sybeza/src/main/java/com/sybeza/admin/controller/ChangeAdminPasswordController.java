/*
 * Lets a logged-in administrator change their password. formBackingObject renders the index view
 * unless adminUid is in the session; otherwise it loads the admin record and returns an empty
 * AdminUserCommand. referenceData puts userid and roleid into the model for the form view.
 * onSubmit reloads the admin record by adminUid and decodes the stored password with
 * Encode.decodeString. When the entered current password matches, it encodes the new password with
 * Encode.encodeString and saves it through AdminManager.updateAdminUser. A mismatch redirects back
 * with mode=error, and a missing login redirects to admin login.
 */
package com.sybeza.admin.controller;

import com.sybeza.admin.bean.AdminUser;
import com.sybeza.admin.command.AdminUserCommand;
import com.sybeza.admin.service.AdminManager;
import com.sybeza.common.Encode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class ChangeAdminPasswordController extends SimpleFormController
{
	private AdminManager adminManager;
	HttpSession session = null;
	String userid=null;
	String password=null;	
	AdminUser adminUser =  new AdminUser();
	String roleid = null;
	protected Object formBackingObject(HttpServletRequest request)throws Exception 
	{	
		ModelAndView mv=new ModelAndView();
		AdminUserCommand adminUserCommand= new AdminUserCommand();
		List userLists=null;
		session= request.getSession();
		userid= (String) session.getAttribute("adminUid");
		roleid = (String) session.getAttribute("roleId");	
		
        if(userid != null)
        {
        	// getAdminUserListById returns a list, and only its first element is used as the admin
        	// record.
        	userLists = adminManager.getAdminUserListById(userid);         
	        if(userLists != null && userLists.size()>0)
	        {
	        	adminUser = (AdminUser)userLists.get(0);
	        	  password = adminUser.getPassword();
	        }                        
	        mv.setViewName("changepassword");
        }
        else
        {
        	mv.setViewName("index");
        	// Spring renders the index view carried by this exception instead of showing the
        	// password form.
        	throw new ModelAndViewDefiningException(mv);
        }
        
		return adminUserCommand;
	}
	/**
	 * The referenceData method is used to populate data in the form
	 * @param HttpServletRequest
	 * @return Map
	 * @exception Exception	 
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		// The model entries are added only for a logged-in admin; otherwise an empty map is
		// returned.
		Map referenceData=new HashMap();
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("adminUid");
		String roleid = (String) session.getAttribute("roleId");
	
        if(userid != null)
        {        
			referenceData.put("userid",userid);								
			referenceData.put("roleid",roleid);
        }
                                
        return referenceData;
	}
	
	public ModelAndView onSubmit(Object command) throws ServletException{		
		AdminUserCommand adminUserCommand = (AdminUserCommand)command;						
		String redirectUrl = null;
		String userid = (String) currentSession().getAttribute("adminUid");
		String password = null;
		AdminUser adminUser = new AdminUser();
		if(userid != null)
		{
			// The record is looked up again here from the session's adminUid instead of reusing
			// what formBackingObject loaded.
			List userLists = adminManager.getAdminUserListById(userid);
			if(userLists != null && userLists.size()>0)
			{
				adminUser = (AdminUser)userLists.get(0);
				password = adminUser.getPassword();
			}
		}
		
		if(userid != null)
        {
			// The stored password is kept encoded, so it is decoded before being compared with the
			// plain text the user typed. For example, if the stored value decodes to "abc",
			// entering "abc" lets the change go through.
			if(adminUserCommand.getPassword().equals(Encode.decodeString(password)))	
	        {	        	
				// The new password is encoded before it is stored, so a later decodeString
				// comparison can match it.
				adminUser.setPassword(Encode.encodeString(adminUserCommand.getNewpassword()));
				  if(adminUser!=null)
			        {
			        	// The update runs only when the loaded record carries a user id.
			        	if(adminUser.getUserid()!=null)
			        	{	
			        		adminManager.updateAdminUser(adminUser);			        		
			        	}
			        }
	        	redirectUrl = "adminhome.html";
	        }
	        else
	        {
	        	// A wrong current password returns to the form with mode=error and nothing is
	        	// saved.
	        	redirectUrl = "changeadminpassword.html?mode=error";
	        }        
         
        }
        else
        {
        	redirectUrl = "adminlogin.html";
        }       
		return new ModelAndView(new RedirectView(redirectUrl));		
		
	}
	private HttpSession currentSession() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	}
	public void setAdminManager(AdminManager adminManager) {
		this.adminManager = adminManager;
	} 
	
}
