/*
 * Edits one facility record. formBackingObject stores the session ids and the "fid" parameter in
 * instance fields and copies the facility's name, address, phone and fax into the command.
 * referenceData adds the user's practice list and role. onSubmit builds a Facilities object from
 * the command plus the stored ids and status and updates it, redirecting to the facility list, or
 * to login when user or practice is missing. handleRequestInternal is synchronized because these
 * fields are shared across requests.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Facilities;
import com.sybeza.doctor.command.FacilitiesCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditFacilitiesController extends SimpleFormController {

	private DoctorManager doctorManager;
	HttpSession session = null;
	String loginuserid=null;
	String roleid=null;
	String practiceid=null;
	String facilitiesid=null;
	/**
	 * The command has no status field, so the loaded status is kept here and written back
	 * unchanged; if the lookup finds nothing, it keeps the value an earlier request left, starting
	 * at 0.
	 */
	int status;
	
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		FacilitiesCommand command=new FacilitiesCommand();
		ModelAndView mv=new ModelAndView();
		
		session=request.getSession();
		loginuserid=(String)session.getAttribute("userId");
		roleid=(String)session.getAttribute("roleId");
		practiceid=(String)session.getAttribute("practiceId");
		
		if(loginuserid!=null)
		{
			// The raw "fid" parameter is kept as a string and parsed only on submit.
			facilitiesid=request.getParameter("fid");
			
			List facilitiesList=doctorManager.getFacilitiesListById(facilitiesid);
			
			if(facilitiesList!=null && facilitiesList.size()>0)
			{
				Facilities facilities=(Facilities)facilitiesList.get(0);	
				
				command.setFacilitiesname(facilities.getFacilitiesname());
				command.setAddress(facilities.getAddress());
				command.setPhone(facilities.getPhone());
				command.setFax(facilities.getFax());
               
				status=facilities.getStatus();
			}
						
			mv.setViewName("editfecilities");
			
		}
		else
		{
			mv.setViewName("index");
		}
		
		return command;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception {
		
		Map dataMap = new HashMap();
		if(loginuserid!=null)
		{
			// Practices are fetched for the logged-in user id, not for the session practice id.
			List practiceList=doctorManager.getPracticeListByUserId(loginuserid);
			dataMap.put("practiceList", practiceList);
			
			dataMap.put("roleid",roleid);
		}
		
		return dataMap;
	}
	
	public ModelAndView onSubmit(Object businessObject) throws ServletException {
		FacilitiesCommand command=(FacilitiesCommand)businessObject;
		Facilities facilities=new Facilities();
		ModelAndView mv=null;
		
		String url=null;
		
		if(loginuserid!=null && practiceid!=null)
		{
			// Both ids are parsed here; a null or non-numeric fid or practiceId, for example
			// "abc", makes parseInt throw NumberFormatException and no update happens.
			facilities.setFacilitiesid(Integer.parseInt(facilitiesid));
			facilities.setFacilitiesname(command.getFacilitiesname());
			facilities.setPracticeid(Integer.parseInt(practiceid));
			facilities.setAddress(command.getAddress());
			facilities.setPhone(command.getPhone());
			facilities.setFax(command.getFax());
			// Status is the stored value from the load, so editing through this form never changes
			// a facility's status.
			facilities.setStatus(status);
			
			doctorManager.updateFacilities(facilities);
			
			url="viewfacilities.html";
		}
		else
		{
			url="login.html";
		}
		mv=new ModelAndView(new RedirectView(url));

		return mv;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
