/*
 * Serves the doctor's weekly schedule page and its DWR helper calls. referenceData fills the
 * view's model with several pieces: the days of the week around the sdate parameter (or today), a
 * 24-entry hourly list and a 96-entry quarter-hour list, the logged-in doctor's practice title and
 * doctors, and per-day appointment summaries under numbered keys. onSubmit saves a new appointment
 * under the practice found by getPracticeId and redirects back to the schedule.
 * getSelectedWeekDays and getPatientList return HTML fragments for the page; getPatientList reads
 * the session through DWR's WebContextFactory and escapes each patient value with escapeHtml or
 * escapeScriptArgument.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.connection.DWRConnection;
import com.sybeza.doctor.bean.Appointment;
import com.sybeza.doctor.bean.DateBean;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.bean.TimeBean;
import com.sybeza.doctor.command.AppointmentCommand;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.directwebremoting.WebContextFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

public class DoctorWeeklyScheduleController extends SimpleFormController {

	private DoctorManager doctorManager;
    private PatientManager patientManager;
    HttpSession session=null;
    String loginuserid=null;
    String roleid=null;
    int practiceid;
    String selectedDate=null;
	
	/**
	 * Reads the logged-in user, role and selected date and returns a new
	 * AppointmentCommand as the form object
	 */
	protected Object formBackingObject(HttpServletRequest request)throws Exception {
		AppointmentCommand appointmentCommand= new AppointmentCommand();
	    ModelAndView modelAndView = new ModelAndView();
	    HttpSession session=request.getSession();
	    String loginuserid=(String)session.getAttribute("userId");
	    String roleid=(String)session.getAttribute("roleId");
	    if(loginuserid!=null){
	    	String selectedDate=request.getParameter("sdate");
	    	modelAndView.setViewName("doctorweeklyschedule");
	    }else{
			modelAndView.setViewName("index");
		}
		return appointmentCommand;
	    
	}

	/**
	 * Builds the week's days, time slots, practice doctors and appointments for the view
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		HttpSession session=request.getSession();
		String loginuserid=(String)session.getAttribute("userId");
		String roleid=(String)session.getAttribute("roleId");
		String selectedDate=request.getParameter("sdate");
		
		// Without a logged-in user the map stays empty, so the view gets no days, times or
		// appointments.
		if(loginuserid !=null){
		Calendar cal=Calendar.getInstance();
		// sdate must be in yyyy-MM-dd form, and a value that does not parse throws out of
		// referenceData. With no sdate the calendar keeps the current date.
		if(selectedDate!=null){
	    	DateFormat formatter ; 
			Date date ; 
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			date = formatter.parse(selectedDate);
			cal.setTime(date);
		}
		// ControllerHelper derives the week from cal; the same call runs again below to drive the
		// appointment loop.
		List dayList=ControllerHelper.getAllDaysOfWeek(cal);
		dataMap.put("dayList", dayList);
		dataMap.put("roleid", roleid);
		
		List timeList=new ArrayList();
		TimeBean timeBean;
		// Ids run 1 to 24 across the day: 12:00 AM is 1, 01:00 AM to 11:00 AM are 2 to 12, 12:00
		// PM is 13, and 01:00 PM to 11:00 PM are 14 to 24.
		int timecount=1;
		
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:00 AM");
		timeList.add(timeBean);
		
		for(int i=1;i<12;i++){
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		String time=String.valueOf(i);
		// Single-digit hours get a leading zero, so 9 becomes 09 while 10 and 11 stay as they are.
		if(time.length()==1){
			time=new StringBuffer("0").append(time).toString();
		}
		timeBean.setTimename(new StringBuffer(time).append(":00 AM").toString());
		timeList.add(timeBean);
		}

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:00 PM");
		timeList.add(timeBean);
		
		for(int i=1;i<12;i++){
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		String time=String.valueOf(i);
		if(time.length()==1){
			time=new StringBuffer("0").append(time).toString();
		}
		timeBean.setTimename(new StringBuffer(time).append(":00 PM").toString());
		timeList.add(timeBean);
		}
		
		dataMap.put("timeList", timeList);
		
		List appTimeList=new ArrayList();
		
		// The counter restarts at 1 for the quarter-hour list, which ends at 96: four entries for
		// each of the 24 hours.
		timecount=1;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:00 AM");
		appTimeList.add(timeBean);
		
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:15 AM");
		appTimeList.add(timeBean);

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:30 AM");
		appTimeList.add(timeBean);
		
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:45 AM");
		appTimeList.add(timeBean);
		
		// Each pass adds four entries for one hour; for i=1 they are 01:00 AM to 01:45 AM with ids
		// 5 to 8, and the last pass, i=11, ends at id 48.
		for(int i=1;i<12;i++){
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		String time=String.valueOf(i);
		if(time.length()==1){
			time=new StringBuffer("0").append(time).toString();
		}
		timeBean.setTimename(new StringBuffer(time).append(":00 AM").toString());
		appTimeList.add(timeBean);
		
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename(new StringBuffer(time).append(":15 AM").toString());
		appTimeList.add(timeBean);

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename(new StringBuffer(time).append(":30 AM").toString());
		appTimeList.add(timeBean);
		
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename(new StringBuffer(time).append(":45 AM").toString());
		appTimeList.add(timeBean);
		
		}

		// The noon entries take ids 49 to 52, and the PM loop below continues from 53 up to 96.
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:00 PM");
		appTimeList.add(timeBean);

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:15 PM");
		appTimeList.add(timeBean);

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:30 PM");
		appTimeList.add(timeBean);

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename("12:45 PM");
		appTimeList.add(timeBean);

		
		for(int i=1;i<12;i++){
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		String time=String.valueOf(i);
		if(time.length()==1){
			time=new StringBuffer("0").append(time).toString();
		}
		timeBean.setTimename(new StringBuffer(time).append(":00 PM").toString());
		appTimeList.add(timeBean);
		
		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename(new StringBuffer(time).append(":15 PM").toString());
		appTimeList.add(timeBean);

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename(new StringBuffer(time).append(":30 PM").toString());
		appTimeList.add(timeBean);

		timecount++;
		timeBean=new TimeBean();
		timeBean.setTimeid(timecount);
		timeBean.setTimename(new StringBuffer(time).append(":45 PM").toString());
		appTimeList.add(timeBean);
		}

		
		dataMap.put("appTimeList", appTimeList);
		
		// The practice comes from the doctor's first DoctorInformation record; with none, the
		// practice title and doctor list are left out of the map.
		List doctorInfoList=doctorManager.getDoctorInfoListById(loginuserid);
		if(doctorInfoList!=null && doctorInfoList.size()>0){
			DoctorInformation doctorInformation=(DoctorInformation)doctorInfoList.get(0);
			int practiceid=doctorInformation.getPracticeid();
			
			List practiceList=doctorManager.getPracticeListById(String.valueOf(practiceid));
			if(practiceList!=null && practiceList.size()>0){
				Practice practice=(Practice)practiceList.get(0);
				dataMap.put("practice", practice.getPracticetitle());
		
			}
			
			List doctorList=doctorManager.getDoctorListByPracticeId(String.valueOf(practiceid));
			if(doctorList!=null && doctorList.size()>0){
				for(int i=0;i<doctorList.size();i++){
					Doctor doctor=(Doctor)doctorList.get(i);
					// Builds each doctor's display name as first and last name with a space
					// between; the doctor objects are changed in place before the list goes into
					// the map.
					doctor.setName(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
				}
			}
			// Added even when the query returned null or an empty list, so the view must handle
			// both.
			dataMap.put("doctorList", doctorList);
			
		}

		
		List dateList=ControllerHelper.getAllDaysOfWeek(cal);
		
		// Day keys are numbered from 1 in week order, and the number advances even on days without
		// appointments, so suffix 3 always means the third entry of the week.
		int appIndex=1;
		for(int dateIndex=0;dateIndex<dateList.size();dateIndex++){

			DateBean dateBean=(DateBean)dateList.get(dateIndex);
		
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Date(String) parses the DateBean's display text, and the result is reformatted to
			// yyyy-MM-dd for the appointment query and the stdate/enddate keys.
			Date date1=new Date(dateBean.getDatetext());
			
			String dateString = dateFormat.format(date1);
			
			// The first and seventh entries of the list become the week's start and end dates for
			// the view.
			if(dateIndex==0){
				dataMap.put("stdate", dateString);
			}
			if(dateIndex==6){
				dataMap.put("enddate", dateString);
			}
			
			List appointmentList=doctorManager.getAppointmentListByDate(dateString);
			if(appointmentList!=null && appointmentList.size()>0){
				for(int i=0;i<appointmentList.size();i++){
					Appointment appointment=(Appointment)appointmentList.get(i);

					// Several appointments on one day are joined with commas: ids 7 and 9 on the
					// second day give appid2 the value 7, 9, and appstime2 their start times in
					// the same order.
					String appname=new StringBuffer("appid").append(String.valueOf(appIndex)).toString();
					dataMap.put(appname, (i>0 ? dataMap.get(appname)+", " : "")+String.valueOf(appointment.getAppointmentid()));
					
					appname=new StringBuffer("appstime").append(String.valueOf(appIndex)).toString();
					dataMap.put(appname, (i>0 ? dataMap.get(appname)+", " : "")+appointment.getStarttime());
					
					appname=new StringBuffer("apppname").append(String.valueOf(appIndex)).toString();
					
					List patientList=patientManager.getPatientListById(appointment.getPatientid());
					if(patientList!=null && patientList.size()>0){
						Patient patient=(Patient)patientList.get(0);
						// This key checks for an existing value instead of testing i, because an
						// appointment whose patient is not found adds no name; the names can then
						// have fewer entries than the ids in appid.
						dataMap.put(appname, (dataMap.get(appname)!=null ? dataMap.get(appname)+", " : "")+new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					}
			
				}
			}
		
			appIndex++;
		}
		
		}
		
		
		return dataMap;
	}

	/**
	 * Saves the submitted appointment and redirects back to the weekly schedule,
	 * or to the login page when no user or practice is known
	 */
	public ModelAndView onSubmit(Object command) throws ServletException{
		AppointmentCommand appointmentCommand=(AppointmentCommand)command;
		Appointment appointment=new Appointment();
		
		String redirectPath=null;
		HttpSession session=((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
		String loginuserid=(String)session.getAttribute("userId");
		// getPracticeId runs only when there is a user id. It returns 0 when the user has no
		// doctor information, and that 0 goes to login.html just like a missing user.
		int practiceid=loginuserid!=null?getPracticeId(loginuserid):0;
		if(loginuserid!=null && practiceid>0){
			// Provider, patient, times, date and note come from the form, while the practice comes
			// from the logged-in doctor's record rather than from the command.
			appointment.setProviderid(appointmentCommand.getProviderid());
			appointment.setPracticeid(practiceid);
			appointment.setPatientid(appointmentCommand.getPatientid());
			appointment.setStarttime(appointmentCommand.getStarttime());
			appointment.setEndtime(appointmentCommand.getEndtime());
			appointment.setAppdate(appointmentCommand.getAppdate());
			appointment.setNote(appointmentCommand.getNote());
			
			
			doctorManager.saveAppointment(appointment);
			// Redirecting after the save means a browser refresh requests the schedule again
			// instead of resubmitting the form.
			redirectPath="doctorweeklyschedule.html";
		}else{
			redirectPath="login.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
	}

	public void setDoctorManager(DoctorManager doctorManager) {
	    this.doctorManager = doctorManager;
	}
	 
	public void setPatientManager(PatientManager patientManager) {
	    this.patientManager = patientManager;
	}
	
	/**
	 * Builds the week header row as an HTML table for the week containing selectedDate
	 * (yyyy-MM-dd). In list order, each day cell gets the id dayid1, dayid2 and so on, follows a
	 * 1px grey separator cell, and shows the day name and date text.
	 */
	public String getSelectedWeekDays(int j,String selectedDate){
		StringBuffer dateHtml=new StringBuffer();
		try{
	    	DateFormat formatter ; 
			Date date ; 
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			date = formatter.parse(selectedDate);
		    
	    	Calendar cal = Calendar.getInstance(); 
			cal.setTime(date); 
			
			
			List dayList=ControllerHelper.getAllDaysOfWeek(cal);

			int dayNumber=1;

			dateHtml.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'><tr bgcolor='#CBE0F5' height='20px'><td width='50px' bgcolor='#FFFFFF'></td>");
			for(int i=0;i<dayList.size();i++){

				String dayid=new StringBuffer("dayid").append(dayNumber).toString();
				DateBean dateBean=(DateBean)dayList.get(i);
				dateHtml.append(new StringBuffer("<td bgcolor='#A2A2A2' width='1px'></td><td class='loginsmall'id=").append(dayid).append(">&nbsp;").append(dateBean.getDateday()).append(", ").append(dateBean.getDatetext()).toString());

				dayNumber++;

			}
			dateHtml.append("<td bgcolor='#A2A2A2' width='1px'></td></tr></table>");
		}catch(Exception e){}
		return dateHtml.toString();
		
	}
	
	/**
	 * Returns the patient list as an HTML table of radio buttons; each radio's onclick passes the
	 * patient id and first name to getPatientDetails on the page.
	 */
	public String getPatientList(int j) {
		StringBuffer dateHtml=new StringBuffer();

		List patientList=new ArrayList();
		
		try{
		patientList=DWRConnection.getPatientList();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		// Uses the session of the current DWR call, so this works only when invoked through DWR;
		// with no logged-in user the list is emptied and an empty table is returned.
		if(WebContextFactory.get().getSession().getAttribute("userId")==null)
			patientList.clear();
		
		// Rows alternate between two background colors, beginning with the first; the two branches
		// differ only in the bgcolor value.
		boolean color=true;
		
		dateHtml.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
		
		for(int i=0;i<patientList.size();i++){
			
			Patient patient=(Patient)patientList.get(i);
			String name=patient.getFname();
			
			if(color){
			// Values in cell text and in the value attribute go through escapeHtml, while the two
			// onclick arguments go through escapeScriptArgument because they sit inside a
			// JavaScript string inside an HTML attribute.
			dateHtml.append(new StringBuffer("<tr bgcolor='#E4E7CF'><td width='50' align='center'><input type='radio' name='r1' value='").append(escapeHtml(patient.getPatientid())).append("' onclick=\"getPatientDetails('").append(escapeScriptArgument(patient.getPatientid())).append("','").append(escapeScriptArgument(name)).append("')\"></td>").
			append("<td class='labelsmall' width='150' align='center'>").append(escapeHtml(patient.getFname())).append("</td>").
			append("<td class='labelsmall' width='150' align='center'>").append(escapeHtml(patient.getLname())).append("</td>").
			append("<td class='labelsmall' width='50' align='center'>").append(escapeHtml(patient.getSex())).append("</td>").
			append("<td class='labelsmall' width='100' align='center'>").append(escapeHtml(patient.getDob())).append("</td>").
			append("<td class='labelsmall' width='150' align='center'>").append(escapeHtml(patient.getPatientid())).append("</td>").
			append("<td class='labelsmall' width='100' align='center'>").append(escapeHtml(patient.getPhone())).append("</td></tr>").toString());
			
			color=false;
			}else{
			dateHtml.append(new StringBuffer("<tr bgcolor='#F1F8F1'><td width='50' align='center'><input type='radio' name='r1' value='").append(escapeHtml(patient.getPatientid())).append("' onclick=\"getPatientDetails('").append(escapeScriptArgument(patient.getPatientid())).append("','").append(escapeScriptArgument(name)).append("')\"></td>").
			append("<td class='labelsmall' width='150' align='center'>").append(escapeHtml(patient.getFname())).append("</td>").
			append("<td class='labelsmall' width='150' align='center'>").append(escapeHtml(patient.getLname())).append("</td>").
			append("<td class='labelsmall' width='50' align='center'>").append(escapeHtml(patient.getSex())).append("</td>").
			append("<td class='labelsmall' width='100' align='center'>").append(escapeHtml(patient.getDob())).append("</td>").
			append("<td class='labelsmall' width='150' align='center'>").append(escapeHtml(patient.getPatientid())).append("</td>").
			append("<td class='labelsmall' width='100' align='center'>").append(escapeHtml(patient.getPhone())).append("</td></tr>").toString());
			
			color=true;
			}
		}
		dateHtml.append("</table>");

		return dateHtml.toString();
	}

	/**
	 * Takes the practice id from the user's first DoctorInformation record, or returns 0 when
	 * there is none; lookup failures become a ServletException, which onSubmit declares.
	 */
	private int getPracticeId(String userId) throws ServletException {
		try{
			List doctorInfoList=doctorManager.getDoctorInfoListById(userId);
			if(doctorInfoList!=null && doctorInfoList.size()>0){
				return ((DoctorInformation)doctorInfoList.get(0)).getPracticeid();
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
		return 0;
	}

	private static String escapeHtml(Object value) {
		// String.valueOf turns null into the text null, so a missing field prints as null instead
		// of throwing.
		return HtmlUtils.htmlEscape(String.valueOf(value));
	}

	private static String escapeScriptArgument(Object value) {
		// JavaScript escaping comes first to protect the quotes of the script's string literal;
		// the browser undoes the HTML escaping when it reads the attribute, which leaves the
		// JavaScript-escaped text for the script. In the other order, HTML-escaped quotes would be
		// decoded back into bare quotes inside the script.
		return HtmlUtils.htmlEscape(JavaScriptUtils.javaScriptEscape(String.valueOf(value)));
	}
}
