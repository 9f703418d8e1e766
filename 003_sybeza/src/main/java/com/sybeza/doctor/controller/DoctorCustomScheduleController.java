/*
 * Shows and edits a practice's facility opening schedule through Spring's form workflow.
 * formBackingObject supplies an empty ScheduleCommand, referenceData fills the form model, and
 * onSubmit writes one edited schedule row. The facility comes from the fid request parameter. It
 * is checked against the facilities of the session's practice and falls back to the practice's
 * first facility when it is absent or belongs elsewhere. A write also needs the schedule to belong
 * to that facility, and a missing userId session attribute gives an empty model or a redirect to
 * login.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Day;
import com.sybeza.doctor.bean.Facilities;
import com.sybeza.doctor.bean.Schedule;
import com.sybeza.doctor.bean.TimeBean;
import com.sybeza.doctor.command.ScheduleCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DoctorCustomScheduleController extends SimpleFormController {
	private DoctorManager doctorManager;
	/**
	 * Written by formBackingObject from the current session and request; referenceData and
	 * onSubmit read their own local variables instead.
	 */
	HttpSession session=null;
	String loginuserid=null;
	String roleid=null;
	String practiceid=null;
	String facid=null;
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		ScheduleCommand scheduleCommand=new ScheduleCommand();
		ModelAndView modelAndView=new ModelAndView();
		session=request.getSession();
		loginuserid=(String)session.getAttribute("userId");
		roleid=(String)session.getAttribute("roleId");
		practiceid=(String)session.getAttribute("practiceId");
		facid=request.getParameter("fid");
		
		if (loginuserid!=null)
			modelAndView.setViewName("doctorcustomschedule");
		else
			modelAndView.setViewName("index");
		return scheduleCommand;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception{
		
		Map dataMap=new HashMap();
		HttpSession session=request.getSession();
		String loginuserid=(String)session.getAttribute("userId");
		String roleid=(String)session.getAttribute("roleId");
		String practiceid=(String)session.getAttribute("practiceId");
		String facid=request.getParameter("fid");
		if (loginuserid!=null){
			// A fid naming a facility outside the session's practice is dropped, so the schedule
			// shown falls back to the first facility.
			if (facid!=null && !isPracticeFacility(practiceid, facid))
				facid=null;
			dataMap.put("roleid", roleid);
			
			List facilitiesList=doctorManager.getFacilitiesListByPracticeId(practiceid);
			String fId=null;
			// fId holds the first facility's id, the default used when no valid fid was passed;
			// with no facilities it stays null.
			if (facilitiesList!=null && facilitiesList.size()>0){
				Facilities facilities=(Facilities)facilitiesList.get(0);
				fId=String.valueOf(facilities.getFacilitiesid());
			}
			dataMap.put("facilitiesList", facilitiesList);
			
			List providersList=doctorManager.getDoctorListByPracticeId(practiceid);
			dataMap.put("providersList", providersList);
			
			List scheduleList=new ArrayList();
			if (facid!=null){
				scheduleList=doctorManager.getScheduleListByFacilitiesId(facid);
				dataMap.put("facid", facid);
			}
			else {
				scheduleList=doctorManager.getScheduleListByFacilitiesId(fId);
				dataMap.put("facid", fId);
			}
			
			// Each schedule row carries only a day id, so its day name is looked up row by row; a
			// row whose day is not found keeps its current name.
			if (scheduleList!=null && scheduleList.size()>0){
				for (int i=0;i<scheduleList.size();i++){
					Schedule schedule=(Schedule)scheduleList.get(i);
					int dayid=schedule.getDayid();
					List dayList=doctorManager.getDayListById(String.valueOf(dayid));
					if (dayList!=null && dayList.size()>0){
						Day day=(Day)dayList.get(0);
						schedule.setDayname(day.getDayname());
					}
				}
			}
			
			dataMap.put("scheduleList", scheduleList);
			
			// Builds the hour choices 1 to 12 with two-digit labels, e.g. 1 becomes "01" and 12
			// stays "12".
			List timeList=new ArrayList();
			for (int i=1;i<=12;i++){
				TimeBean timeBean=new TimeBean();
				timeBean.setTimeid(i);
				String time=String.valueOf(i);
				if (time.length()==1)
					time=(new StringBuffer("0")).append(time).toString();
				timeBean.setTimename(time);
				timeList.add(timeBean);
			}
			dataMap.put("timeList", timeList);
			
			
		}
		
		return(dataMap);
		
	}
	
	
	
	public ModelAndView onSubmit(Object command) throws ServletException {
		ScheduleCommand scheduleCommand=(ScheduleCommand)command;
		// onSubmit receives no request, so the session is taken from the request bound to the
		// current thread.
		HttpSession session=((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
		String loginuserid=(String)session.getAttribute("userId");
		String practiceid=(String)session.getAttribute("practiceId");
		Schedule schedule=new Schedule();
		String redirectPath=null;
		if (loginuserid!=null){
			String facilitiesid=String.valueOf(scheduleCommand.getFacilitiesid());
			schedule.setScheduleid(scheduleCommand.getScheduleid());
			schedule.setFacilitiesid(scheduleCommand.getFacilitiesid());
			schedule.setDayid(scheduleCommand.getDayid());
			// Each time is the hour, minute and title joined with a space only before the title,
			// e.g. hour 9, minute 30 and PM give "930 PM".
			schedule.setStarttime((new StringBuffer(String.valueOf(scheduleCommand.getStarthour()))).append(scheduleCommand.getStartminute()).append(" ").append(scheduleCommand.getStarttimetitle()).toString());
			schedule.setEndtime((new StringBuffer(String.valueOf(scheduleCommand.getEndhour()))).append(scheduleCommand.getEndminute()).append(" ").append(scheduleCommand.getEndtimetitle()).toString());
			schedule.setStatusopen(scheduleCommand.getStatusopen());
			schedule.setStatusclose(scheduleCommand.getStatusclose());
			// The update runs only when the facility belongs to the session's practice and the
			// schedule id is among that facility's schedules; otherwise nothing is saved but the
			// redirect still happens.
			if (isPracticeFacility(practiceid, facilitiesid) && isFacilitySchedule(facilitiesid, String.valueOf(scheduleCommand.getScheduleid())))
				doctorManager.updateSchedule(schedule);
			
			// Returns to the form for the same facility so its schedule list is shown again.
			redirectPath=(new StringBuffer("doctorcustomschedule.html?fid=")).append(facilitiesid).toString();
			
		}
		else
			redirectPath="login.html";
		return new ModelAndView(new RedirectView(redirectPath));
		
	}
	/**
	 * True only when facid equals, as a string, the id of one of the practice's facilities; a null
	 * facid or null list gives false.
	 */
	private boolean isPracticeFacility(String practiceid, String facid) {
		List facilitiesList=doctorManager.getFacilitiesListByPracticeId(practiceid);
		if (facilitiesList!=null && facid!=null)
			for (int i=0;i<facilitiesList.size();i++)
				if (facid.equals(String.valueOf(((Facilities)facilitiesList.get(i)).getFacilitiesid())))
					return true;
		return false;
	}
	/**
	 * The same membership test for a schedule id within one facility's schedules; scheduleid comes
	 * from String.valueOf and is never null here.
	 */
	private boolean isFacilitySchedule(String facid, String scheduleid) {
		List scheduleList=doctorManager.getScheduleListByFacilitiesId(facid);
		if (scheduleList!=null)
			for (int i=0;i<scheduleList.size();i++)
				if (scheduleid.equals(String.valueOf(((Schedule)scheduleList.get(i)).getScheduleid())))
					return true;
		return false;
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
