/*
 * Edits one vaccine lot. formBackingObject reads the session user and role and the "vid"
 * parameter, copies the editable lot fields into the command, and saves the lot's practice id,
 * creator and creation date in instance fields. referenceData supplies the vaccine type list.
 * onSubmit combines the command with those saved fields, stamps the current user and time as last
 * modifier, and updates the lot. The fields are shared across requests, so handleRequestInternal
 * is synchronized.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.VaccineLot;
import com.sybeza.doctor.command.VaccineLotCommand;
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

public class EditVaccineLotController extends SimpleFormController {

	private DoctorManager doctorManager;
	HttpSession session = null;
	String loginuserid=null;	
	String roleid=null;
	String vaccineid=null;
	/**
	 * practiceid, createdby and creationdate are not on the form; they hold the stored lot's
	 * values so the update writes them back unchanged.
	 */
	int practiceid;
	String createdby=null;
	String creationdate=null;
	
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		VaccineLotCommand command=new VaccineLotCommand();
		ModelAndView mv=new ModelAndView();
		
		session=request.getSession();
		loginuserid=(String)session.getAttribute("userId");
		roleid=(String)session.getAttribute("roleId");
		
		if(loginuserid!=null)
		{
			// The raw "vid" parameter, parsed to an int only in onSubmit; a missing or non-numeric
			// value makes parseInt throw there.
			vaccineid=request.getParameter("vid");
			
			List vaccineLotList=doctorManager.getVaccineLotListById(vaccineid);
			
			if(vaccineLotList!=null && vaccineLotList.size()>0)
			{
				VaccineLot vaccineLot=(VaccineLot)vaccineLotList.get(0);
				
				command.setLotname(vaccineLot.getLotname());
				command.setVaccinetypeid(vaccineLot.getVaccinetypeid());
				command.setExpdate(vaccineLot.getExpdate());
				command.setDosesremaining(vaccineLot.getDosesremaining());
				command.setManufacturer(vaccineLot.getManufacturer());
				command.setStatus(vaccineLot.getStatus());
				
				// When no lot is found these three keep the values an earlier request left, with
				// practiceid starting at 0 and the strings at null.
				practiceid=vaccineLot.getPracticeid();
                createdby=vaccineLot.getCreatedby();
                creationdate=vaccineLot.getCreationdate();
			}
						
			mv.setViewName("editvaccinelot");
			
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
			List vaccineTypeList=doctorManager.getVaccineTypeList();
			dataMap.put("vaccineTypeList", vaccineTypeList);
			
			dataMap.put("roleid", roleid);
		}
				
		return dataMap;
	}
	
	public ModelAndView onSubmit(Object businessObject) throws ServletException {
		VaccineLotCommand command=(VaccineLotCommand)businessObject;
		VaccineLot vaccineLot=new VaccineLot();
		ModelAndView mv=null;
		
		String url=null;
		
		// Only the login is checked here; the practice comes from the stored lot rather than the
		// session.
		if(loginuserid!=null)
		{			
			vaccineLot.setVaccinelotid(Integer.parseInt(vaccineid));
			vaccineLot.setLotname(command.getLotname());
			vaccineLot.setVaccinetypeid(command.getVaccinetypeid());
			vaccineLot.setPracticeid(practiceid);
			vaccineLot.setManufacturer(command.getManufacturer());
			vaccineLot.setExpdate(command.getExpdate());
			vaccineLot.setDosesremaining(command.getDosesremaining());
			vaccineLot.setStatus(command.getStatus());
			
			vaccineLot.setCreatedby(createdby);
			vaccineLot.setCreationdate(creationdate);
			// The creation fields are carried over from the load while the last-modified pair is
			// set fresh, so each save records the current user and ControllerHelper.getDateTime().
			vaccineLot.setLastmodifiedby(loginuserid);
			vaccineLot.setLastmodifieddate(ControllerHelper.getDateTime());
			
			doctorManager.updateVaccineLot(vaccineLot);
			
			url="viewallvaccine.html";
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
