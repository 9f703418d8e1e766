/*
 * Spring form controller for the doctor schedule page, plus two methods that read the session
 * through DWR's WebContextFactory and return strings. On a request, formBackingObject runs first:
 * it copies the session user, role and the requested appid into instance fields and preloads the
 * appointment being edited. referenceData then reads those fields to build the page's lists, and
 * onSubmit reads them to write the edited appointment back. getAppointmentListByDate renders one
 * date's appointments as an HTML table, and changeStatus writes a status change with a clock time
 * into tblappointment.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.connection.DWRConnection;
import com.sybeza.doctor.bean.Appointment;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.directwebremoting.WebContextFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * SimpleFormController calls formBackingObject on every request, then referenceData when showing
 * the form or onSubmit after binding, all on this one instance.
 */
public class DoctorScheduleController extends SimpleFormController
{
    private DoctorManager doctorManager;

    private PatientManager patientManager;
    
    public void setDoctorManager(DoctorManager doctorManager) {
    	this.doctorManager = doctorManager;
    }
    
    public void setPatientManager(PatientManager patientManager) {
    	this.patientManager = patientManager;
    }
	
    /**
     * Holds the session of the request currently being handled; overwritten by each call to
     * formBackingObject.
     */
    HttpSession session = null;
    
    /**
     * Copied from the session's "userId" and "roleId" attributes in formBackingObject;
     * referenceData and onSubmit treat a null loginuserid as not logged in.
     */
    String loginuserid = null;
    String roleid = null;
    
    /**
     * Practice of the logged-in doctor, recomputed from the doctor information in referenceData
     * and again in onSubmit; onSubmit treats 0 as no practice.
     */
    int practiceid;
    /**
     * Id of the appointment being edited, taken from the "appid" request parameter; null when
     * absent or when the appointment belongs to another practice, which makes onSubmit redirect to
     * login instead of updating.
     */
    String appid = null;
    
	/**
	 * Holding this instance's lock for the whole request means the per-request values that
	 * formBackingObject stores in the fields above are not replaced by a concurrent request before
	 * referenceData or onSubmit reads them.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	/**
	 * Always returns a new command; it is filled from the stored appointment only when a user is
	 * logged in and the appointment's practice matches the session's. The ModelAndView built here
	 * is not returned, so its view name has no effect on the response.
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		AppointmentCommand appointmentCommand = new AppointmentCommand();
    	ModelAndView modelAndView = new ModelAndView();
    	session = request.getSession();
    	loginuserid = (String)session.getAttribute("userId");
    	roleid = (String)session.getAttribute("roleId");
    	
    	if(loginuserid != null)
    	{
    		// The same parameter later selects the row that onSubmit updates, so a missing or
    		// rejected appid disables saving.
    		appid = request.getParameter("appid");
    		
    		List appointmentList = doctorManager.getAppointmentListById(appid);
    		// Compares the appointment's practice, as a string, with the session's "practiceId"
    		// attribute; for example, practice 7 against session "7" keeps the appointment, while
    		// against "8" the list is emptied and appid is cleared.
    		if(appointmentList.size() > 0 && !String.valueOf(((Appointment)appointmentList.get(0)).getPracticeid()).equals(session.getAttribute("practiceId")))
    		{
    			appointmentList.clear();
    			appid = null;
    		}
    		// An empty list, whether found empty or emptied above, leaves every command field at
    		// its default, so the form shows blank.
    		if(appointmentList != null && appointmentList.size() > 0)
    		{
    			Appointment appointment = (Appointment)appointmentList.get(0);
    			appointmentCommand.setAppdate(appointment.getAppdate());
        		appointmentCommand.setStarttime(appointment.getStarttime());
        		appointmentCommand.setEndtime(appointment.getEndtime());
        		appointmentCommand.setProviderid(appointment.getProviderid());
        		appointmentCommand.setNote(appointment.getNote());
        		//first name and last name of patient
        		List patientList = patientManager.getPatientListById(appointment.getPatientid());
        		if(patientList != null && patientList.size() > 0)
        		{
        			Patient patient = (Patient)patientList.get(0);
        			// Patient id is not copied into the command here; only the display name is,
        			// built as first name, a space, then last name.
        			appointmentCommand.setPatientname(patient.getFname() + " " + patient.getLname());
        		}
    		}
    		
    		modelAndView.setViewName("doctorschedule");
    	}
    	else
    	{
    		modelAndView.setViewName("index");
    	}
    	// Spring binds submitted values onto this object before onSubmit, so on a post these
    	// preloaded values are replaced by whatever the form sends.
    	return appointmentCommand;
	}
    
    /**
     * Returns an empty map when loginuserid, set by formBackingObject earlier in the same request,
     * is null; otherwise fills the keys appointmentList, dayList, roleid, timeList, appTimeList,
     * and, when the doctor's practice data is found, practice and doctorList.
     */
    protected Map referenceData(HttpServletRequest request) throws Exception {
    	Map dataMap = new HashMap();
    	
    	if(loginuserid != null)
        {
    		//appointments for today
    		List appointmentList = doctorManager.getAppointmentListByDate(getDateTime());
    		// Today's appointments are looked up by the "yyyy-MM-dd" string from getDateTime, so
    		// the day is the server's current local day.
    		if(appointmentList != null && appointmentList.size() > 0)
    		{
    			for(int i=0;i<appointmentList.size();i++)
    			{
    				Appointment appointment = (Appointment)appointmentList.get(i);
    				//set provider and patient name
    				//patient
    				List patientList = patientManager.getPatientListById(appointment.getPatientid());
    				if(patientList != null && patientList.size() > 0)
    				{
    					Patient patient = (Patient)patientList.get(0);
    					appointment.setPatientname(patient.getFname() + " " + patient.getLname());
    					appointment.setDob(patient.getDob());
    					appointment.setPhone(patient.getPhone());
    					// Type is a fixed label and, like name, date of birth and phone, is set
    					// only when the patient lookup returns a row; appointments without a
    					// matching patient keep their own values.
    					appointment.setType("Wellness Exam");
    				}
    				
    				//provider
    				List providerList = doctorManager.getDoctorListById(appointment.getProviderid());
    				if(providerList != null && providerList.size() > 0)
    				{
    					Doctor doctor = (Doctor)providerList.get(0);
    					appointment.setProvidername(doctor.getFname() + " " + doctor.getLname());
    				}
    			}
    		}
    		
    		// Stored even when null or empty, so the view always receives this key while logged
    		// in.
    		dataMap.put("appointmentList", appointmentList);
    		
    		//day list
    		Calendar cal = Calendar.getInstance();
		    // Built from the current server time at each request.
		    List dayList = ControllerHelper.getAllDaysOfWeek(cal);
    		dataMap.put("dayList",dayList);
    		
    		//role id
    		dataMap.put("roleid", roleid);
    		
    		// timeList gets 24 hourly entries with ids 1 to 24 in clock order: id 1 is "12:00 AM",
    		// id 2 "01:00 AM", id 13 "12:00 PM" and id 24 "11:00 PM".
    		int timecount = 1;
    		
    		List timeList = new ArrayList();
    		TimeBean timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:00 AM");
    		timeList.add(timeBean);
    		
    		// Hours 1 to 11 are padded to two digits, so 9 becomes "09" while 10 and 11 stay as
    		// they are, matching the width of the hard-coded "12" entries.
    		for(int i=1;i<12;i++)
    		{
    			timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		String time = String.valueOf(i);
        		if(time.length() == 1)
        		{
        			time = "0" + time;
        		}
        		
        		timeBean.setTimename(time + ":00 AM");
        		timeList.add(timeBean);
    		}
    		
    		// Noon is added by hand because the loop only covers 1 to 11 and the 12 o'clock label
    		// sits before 1 in a 12-hour clock.
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:00 PM");
    		timeList.add(timeBean);
    		
    		for(int i=1;i<12;i++)
    		{
    			timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		String time = String.valueOf(i);
        		if(time.length() == 1)
        		{
        			time = "0" + time;
        		}
        		
        		timeBean.setTimename(time + ":00 PM");
        		timeList.add(timeBean);
    		}
    		
    		dataMap.put("timeList",timeList);
    		
    		//15 minute steps for appointment time
    		timecount = 1;
    		
    		// appTimeList gets 96 quarter-hour entries with ids 1 to 96: ids 1 to 4 are 12:00 to
    		// 12:45 AM, id 5 is "01:00 AM", id 48 is "11:45 AM", id 49 is "12:00 PM" and id 96 is
    		// "11:45 PM".
    		List appTimeList = new ArrayList();
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:00 AM");
    		appTimeList.add(timeBean);
    		
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:15 AM");
    		appTimeList.add(timeBean);
    		
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:30 AM");
    		appTimeList.add(timeBean);
    		
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:45 AM");
    		appTimeList.add(timeBean);
    		
    		// Each pass adds four labels for the same hour, advancing timecount once per label, so
    		// hour h in the morning starts at id 4h+1, for example 3 AM at id 13.
    		for(int i=1;i<12;i++)
    		{
    			timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		String time = String.valueOf(i);
        		if(time.length() == 1)
        		{
        			time = "0" + time;
        		}
        		
        		timeBean.setTimename(time + ":00 AM");
        		appTimeList.add(timeBean);
        		
        		timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		timeBean.setTimename(time + ":15 AM");
        		appTimeList.add(timeBean);
        		
        		timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		timeBean.setTimename(time + ":30 AM");
        		appTimeList.add(timeBean);
        		
        		timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		timeBean.setTimename(time + ":45 AM");
        		appTimeList.add(timeBean);
        		
    		}
    		
    		// The afternoon block repeats the morning pattern with PM labels, continuing the ids
    		// from 49.
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:00 PM");
    		appTimeList.add(timeBean);
    		
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:15 PM");
    		appTimeList.add(timeBean);
    		
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:30 PM");
    		appTimeList.add(timeBean);
    		
    		timecount++;
    		timeBean = new TimeBean();
    		timeBean.setTimeid(timecount);
    		timeBean.setTimename("12:45 PM");
    		appTimeList.add(timeBean);
    		
    		for(int i=1;i<12;i++)
    		{
    			timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		String time = String.valueOf(i);
        		if(time.length() == 1)
        		{
        			time = "0" + time;
        		}
        		
        		timeBean.setTimename(time + ":00 PM");
        		appTimeList.add(timeBean);
        		
        		timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		timeBean.setTimename(time + ":15 PM");
        		appTimeList.add(timeBean);
        		
        		timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		timeBean.setTimename(time + ":30 PM");
        		appTimeList.add(timeBean);
        		
        		timecount++;
    			timeBean = new TimeBean();
        		timeBean.setTimeid(timecount);
        		
        		timeBean.setTimename(time + ":45 PM");
        		appTimeList.add(timeBean);
        		
    		}
    		
    		dataMap.put("appTimeList",appTimeList);
    		
    		//get practice for doctors
    		List doctorInfoList = doctorManager.getDoctorInfoListById(loginuserid);
    		// The practice title and doctor list are added only when doctor information exists for
    		// the logged-in user id, so for other users the view lacks both keys.
    		if(doctorInfoList != null && doctorInfoList.size() > 0)
            {
	            DoctorInformation doctorInformation = (DoctorInformation)doctorInfoList.get(0);
	            // Overwrites the shared field; onSubmit computes it again from the same lookup
	            // rather than relying on this value.
	            practiceid = doctorInformation.getPracticeid();
	            
	            List practiceList = doctorManager.getPracticeListById(String.valueOf(practiceid));
	            if(practiceList != null && practiceList.size() > 0)
	            {
	            	Practice practice = (Practice)practiceList.get(0);
	    			dataMap.put("practice", practice.getPracticetitle());
	            }
	            
	            
	            // Lists every doctor of that practice for the provider choice, each given a
	            // combined display name first.
	            List doctorList = doctorManager.getDoctorListByPracticeId(String.valueOf(practiceid));
	            if(doctorList != null && doctorList.size() > 0)
	            {
	            	for(int i=0;i<doctorList.size();i++)
	            	{
	            		Doctor doctor = (Doctor)doctorList.get(i);
	            		// Sets the name on the returned Doctor objects themselves before they are
	            		// put in the map.
	            		doctor.setName(doctor.getFname() + " " + doctor.getLname());
	            	}
	            }
	            
	            dataMap.put("doctorList", doctorList);
        	}
        }
        return dataMap;
    }
    
    /**
     * Runs after formBackingObject and binding in the same request, so appid here is the one
     * checked against the session practice in formBackingObject.
     */
    public ModelAndView onSubmit(Object command) throws ServletException {
    	AppointmentCommand appointmentCommand = (AppointmentCommand) command;
    	
    	Appointment appointment = new Appointment();
    	String redirectPath = null;
    	List doctorInfoList = doctorManager.getDoctorInfoListById(loginuserid);
    	// The practice written to the row comes from the logged-in doctor's own information, not
    	// from the submitted form.
    	practiceid = doctorInfoList != null && doctorInfoList.size() > 0 ? ((DoctorInformation)doctorInfoList.get(0)).getPracticeid() : 0;
        // All three must hold; a missing login, no practice (0) or a rejected or absent appid
        // sends the user to the login page without writing anything.
        if(loginuserid != null && practiceid > 0 && appid != null)
        {
        	// Integer.parseInt throws NumberFormatException for a non-numeric appid, which escapes
        	// this method because it is unchecked.
        	appointment.setAppointmentid(Integer.parseInt(appid));
        	appointment.setProviderid(appointmentCommand.getProviderid());
        	appointment.setPracticeid(practiceid);
        	appointment.setPatientid(appointmentCommand.getPatientid());
        	appointment.setStarttime(appointmentCommand.getStarttime());
        	appointment.setEndtime(appointmentCommand.getEndtime());
        	appointment.setAppdate(appointmentCommand.getAppdate());
        	appointment.setNote(appointmentCommand.getNote());
        	
        	// Only the fields set here are written into the Appointment; patient id comes from the
        	// bound command, not from the name shown on the form.
        	doctorManager.updateAppointment(appointment);

            // Redirecting after the update makes the browser reload the schedule with a GET, so a
            // refresh does not post the form again.
            redirectPath = "doctorschedule.html";
        }
        else
        {
        	redirectPath = "login.html";
        }
        
        return new ModelAndView(new RedirectView(redirectPath));
    }
    
    /**
     * String.valueOf turns null into the text "null", so a missing field appears as that word in
     * the table.
     */
    private static String escapeHtml(Object value)
    {
        return HtmlUtils.htmlEscape(String.valueOf(value));
    }
    
    /**
     * JavaScript escaping is applied first and HTML escaping second, because the browser decodes
     * the attribute's HTML entities before the script reads the quoted string argument.
     */
    private static String escapeJsArgument(Object value)
    {
        return HtmlUtils.htmlEscape(JavaScriptUtils.javaScriptEscape(String.valueOf(value)));
    }
    
    /**
     * "yyyy-MM-dd" pads month and day to two digits, so the ninth day of a month appears as "09";
     * the string is compared against stored appointment dates.
     */
    private static String getDateTime() 
    {
        // A new formatter is built on each call instead of being kept in a shared static field.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }
    
    
    /**
     * Returns an empty string when nothing is found, when the lookup throws, or when the session
     * has no "userId"; otherwise a table with a header row, a separator row, and two rows per
     * appointment. Only rid equal to 1 adds edit and delete links; patientid is not read.
     */
    public String getAppointmentListByDate(int patientid,String date,int rid)
    {
    	StringBuffer appointmentHtml = new StringBuffer();
    	
    	List appointmentList = new ArrayList();
    	try
    	{
    		// Exceptions from the lookup are discarded, leaving the empty list created above, so a
    		// failure looks the same as a day with no appointments.
    		appointmentList = DWRConnection.getAppointmentListByDate(date);
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	// The session is read through DWR's context because this method is called outside the
    	// Spring form flow and has no request parameter.
    	if(WebContextFactory.get().getSession().getAttribute("userId") == null)
    		appointmentList.clear();
    	
    	if(appointmentList != null && appointmentList.size() > 0)
        {
    		// Flips after each appointment, so rows alternate white and #F7F7F7 starting with
    		// white.
    		boolean color = true;
    		appointmentHtml.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
    		
    		// Ten columns separated by one-pixel grey cells, with grey cells at both edges, give
    		// 21 cells in total, which the colspan='21' separator rows rely on.
    		appointmentHtml.append("<tr bgcolor='#CBE0F5' height='20px'>" +
        			"<td bgcolor='#A2A2A2' width='1px'></td>" +
        			"<td class='loginbold' width='100px'>&nbsp;Status</td>" +
        			" <td bgcolor='#A2A2A2' width='2px'></td>" +
        			" <td class='loginbold' width='100px'>&nbsp;Date</td> " +
        			" <td bgcolor='#A2A2A2' width='2px'></td>" +
        			" <td class='loginbold' width='90px'>&nbsp;Time</td>" +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" <td class='loginbold' width='130px'>&nbsp;Provider</td> " +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" <td class='loginbold' width='130px'>&nbsp;Patient</td>" +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" <td class='loginbold' width='120px'>&nbsp;Phone</td> " +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" <td class='loginbold' width='120px'>&nbsp;Type</td> " +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" <td class='loginbold' width='100px'>&nbsp;DOB</td>" +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" <td class='loginbold' width='250'>&nbsp;Notes</td>" +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" <td class='loginbold' width='100'>&nbsp;Action</td>" +
        			" <td bgcolor='#A2A2A2' width='1px'></td>" +
        			" </tr>");
    		
    		// Full-width grey line under the header, spanning all 21 cells.
    		appointmentHtml.append("<tr>" +
        			"<td colspan='21' bgcolor='#A2A2A2' height='1'></td> " +
        			"</tr>");
            for(int x=0;x<appointmentList.size();x++)
            {
	    		Appointment appointment = (Appointment)appointmentList.get(x);
	    		
	    		//set provider and patient name
	    		//patient
	    		List patientList = new ArrayList();
	    		try
	        	{
	    			patientList = DWRConnection.getPatientListById(appointment.getPatientid());
	        	}
	        	catch(Exception ex)
	        	{
	        		
	        	}
	    		
				if(patientList != null && patientList.size() > 0)
				{
					Patient patient = (Patient)patientList.get(0);
					appointment.setPatientname(patient.getFname() + " " + patient.getLname());
					appointment.setDob(patient.getDob());
					appointment.setPhone(patient.getPhone());
					appointment.setType("Wellness Exam");
				}
				
				//provider
				List providerList = new ArrayList();
				try
		    	{
					providerList = DWRConnection.getDoctorListById(appointment.getProviderid());
		    	}
		    	catch(Exception ex)
		    	{
		    		
		    	}
				
				if(providerList != null && providerList.size() > 0)
				{
					Doctor doctor = (Doctor)providerList.get(0);
					appointment.setProvidername(doctor.getFname() + " " + doctor.getLname());
				}
				
				
    			// The two branches differ only in the row background and in which value they give
    			// color next.
    			if(color)
    			{
	            	appointmentHtml.append("<tr bgcolor='#FFFFFF' height='20px'>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='100px'> " +
	    	    			"<select class='loginsmall' style='width: 100px;' " +
	    	    			"id='ddl" + appointment.getAppointmentid() + "' " +
	    	    			"onchange=changeStatus('" + appointment.getAppointmentid() + "')>");	     
	            	
	    	    	// Status 0 to 3 marks the matching option as selected; the final else also
	    	    	// selects Pending, so any other stored value shows as Pending.
	    	    	if(appointment.getStatus() == 0)	    	    		
	    	    	{	    
	    	    		appointmentHtml.append("<option value='0' selected='selected'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");	    	    		
	    	    	}
	    	    	else if(appointment.getStatus() == 1)	    	    		
	    	    	{	    	
	    	    		appointmentHtml.append("<option value='0'>Pending</option> " +
		    	    			"<option value='1' selected='selected'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");	    	    		
	    	    	}
	    	    	else if(appointment.getStatus() == 2)	    	    		
	    	    	{	    	
	    	    		appointmentHtml.append("<option value='0'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2' selected='selected'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");	    	    		
	    	    	}
	    	    	else if(appointment.getStatus() == 3)	    	    		
	    	    	{	    	
	    	    		appointmentHtml.append("<option value='0'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3' selected='selected'>Seen</option> " +
		    	    			"</select></td>");	    	    		
	    	    	}
	    	    	else			    	    			
	    	    	{					    	
	    	    		appointmentHtml.append("<option value='0' selected='selected'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");	    	    		
	    	    	}	    	    	
	    	    	
	    	    	// Every text field passes through escapeHtml; numeric ids such as the
	    	    	// appointment id are written without escaping.
	    	    	appointmentHtml.append("<td bgcolor=#A2A2A2 width=1px></td>" +
	    	    			"<td class='loginsmall' width='100px'>&nbsp;" + escapeHtml(appointment.getAppdate()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='90px'>&nbsp;" + escapeHtml(appointment.getStarttime()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='130px'>&nbsp;" + escapeHtml(appointment.getProvidername()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='130px'>&nbsp;" + escapeHtml(appointment.getPatientname()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='120px'>&nbsp;" + escapeHtml(appointment.getPhone()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='120px'>&nbsp;" + escapeHtml(appointment.getType()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='100px'>&nbsp;" + escapeHtml(appointment.getDob()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='250'>&nbsp;" + escapeHtml(appointment.getNote()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='100'> ");
	    	    	
	    	    	// The edit link reloads this page with appid set, which formBackingObject uses
	    	    	// to preload the form, and the delete link passes the id and the escaped date
	    	    	// to the page's deleteAppointment function.
	    	    	if(rid == 1)    				
	    	    	{    					
	    	    		appointmentHtml.append("<a href='doctorschedule.html?appid=" + appointment.getAppointmentid() + "'>" +
	        	    			"<img src='images/icon_edit.png' height='15' width='15' alt='edit' border='0'></a>&nbsp;" +
	        	    			"<a href='#' onclick=deleteAppointment('" + appointment.getAppointmentid() + "','" + escapeJsArgument(appointment.getAppdate()) + "')>" +
	        	    			"<img src='images/delete_icon1.png' height='15' width='15' alt='delete' border='0'></a>");
	    	    	}
	    	    	
	    	    	appointmentHtml.append("</td><td bgcolor='#A2A2A2' width='1px'></td>" +
	        			"</tr><tr><td colspan='21' bgcolor='#A2A2A2' height='1px'></td></tr>");
	            	// After the white row, the next appointment takes the grey branch.
	            	color = false;
    			}
    			
    			else
    			{
    				// Same markup as the white branch, with the #F7F7F7 background.
    				appointmentHtml.append("<tr bgcolor='#F7F7F7' height='20px'>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='100px'> " +
	    	    			"<select class='loginsmall' style='width: 100px;' " +
	    	    			"id='ddl" + appointment.getAppointmentid() + "' " +
	    	    			"onchange=changeStatus('" + appointment.getAppointmentid() + "')>");	     
	            	
	    	    	if(appointment.getStatus() == 0)	    	    		
	    	    	{	    	    		
	    	    		appointmentHtml.append("<option value='0' selected='selected'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");		    	    		
	    	    	}
	    	    	else if(appointment.getStatus() == 1)	    	    		
	    	    	{				    	    		
	    	    		appointmentHtml.append("<option value='0'>Pending</option> " +
		    	    			"<option value='1' selected='selected'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");		    	    		
	    	    	}
	    	    	else if(appointment.getStatus() == 2)	    	    		
	    	    	{				    	    		
	    	    		appointmentHtml.append("<option value='0'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2' selected='selected'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");		    	    		
	    	    	}
	    	    	else if(appointment.getStatus() == 3)	    	    		
	    	    	{				    	    		
	    	    		appointmentHtml.append("<option value='0'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3' selected='selected'>Seen</option> " +
		    	    			"</select></td>");		    	    		
	    	    	}
	    	    	else				    	    		
	    	    	{					    	    		
	    	    		appointmentHtml.append("<option value='0' selected='selected'>Pending</option> " +
		    	    			"<option value='1'>In Lobby</option> " +
		    	    			"<option value='2'>In Room</option> " +
		    	    			"<option value='3'>Seen</option> " +
		    	    			"</select></td>");		    	    		
	    	    	}	    	    	
	    	    	
	    	    	appointmentHtml.append("<td bgcolor=#A2A2A2 width=1px></td>" +
	    	    			"<td class='loginsmall' width='100px'>&nbsp;" + escapeHtml(appointment.getAppdate()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='90px'>&nbsp;" + escapeHtml(appointment.getStarttime()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='130px'>&nbsp;" + escapeHtml(appointment.getProvidername()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='130px'>&nbsp;" + escapeHtml(appointment.getPatientname()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='120px'>&nbsp;" + escapeHtml(appointment.getPhone()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='120px'>&nbsp;" + escapeHtml(appointment.getType()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='100px'>&nbsp;" + escapeHtml(appointment.getDob()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='250'>&nbsp;" + escapeHtml(appointment.getNote()) + "</td>" +
	    	    			"<td bgcolor='#A2A2A2' width='1px'></td>" +
	    	    			"<td class='loginsmall' width='100'> ");
	    	    	
	    	    	if(rid == 1)    				
	    	    	{    					
	    	    		appointmentHtml.append("<a href='doctorschedule.html?appid=" + appointment.getAppointmentid() + "'>" +
	        	    			"<img src='images/icon_edit.png' height='15' width='15' alt='edit' border='0'></a>&nbsp;" +
	        	    			"<a href='#' onclick=deleteAppointment('" + appointment.getAppointmentid() + "','" + escapeJsArgument(appointment.getAppdate()) + "')>" +
	        	    			"<img src='images/delete_icon1.png' height='15' width='15' alt='delete' border='0'></a>");
	    	    	}
	    	    	
	    	    	appointmentHtml.append("</td><td bgcolor='#A2A2A2' width='1px'></td>" +
	        			"</tr><tr><td colspan='21' bgcolor='#A2A2A2' height='1px'></td></tr>");
	            	// After the grey row, the next appointment takes the white branch.
	            	color = true;
    			}
            }
        }
    	
    	return appointmentHtml.toString();
    	
    }
    
    /**
     * Returns an empty string in every case, so a caller cannot tell whether the update happened;
     * patientid is not read.
     */
    public String changeStatus(int patientid,String appid,String status)
    {
    	String st = "";
    	// The session's practice id is later added to the where clause, so an appointment from
    	// another practice matches no row and is left unchanged.
    	String loginpracticeid = (String)WebContextFactory.get().getSession().getAttribute("practiceId");
    	
    	if(appid != null && status != null && loginpracticeid != null)
        {
    		Calendar cal = new GregorianCalendar();
    		
    		// Calendar.HOUR runs 0 to 11, so midnight and noon both read 0 here and are shown as
    		// 12 below.
    		int hour12 = cal.get(Calendar.HOUR);
    		int min    = cal.get(Calendar.MINUTE);
    		
    		int ampm = cal.get(Calendar.AM_PM);
    		
    		// For example, 00:30 gives hour 0 and AM, shown as "12:30 AM", and 14:05 gives hour 2
    		// and PM, shown as "2:05 PM".
    		if(hour12 == 0)
    		{
    			hour12 = 12;
    		}
    		
    		String time_title = "AM";
    		if(ampm == 0)
    		{
    			time_title = "AM";
    		}
    		else if(ampm == 1)
    		{
    			time_title = "PM";
    		}
    		
    		// The minute is padded to two digits but the hour is not, so this text differs from
    		// the zero-padded labels in timeList.
    		String currenttime = String.valueOf(hour12) + ":" + (min < 10 ? "0" : "") + String.valueOf(min) + " " + time_title;
    		
    		String updatetime = "";
    		// Statuses 1, 2 and 3 also stamp lobbytime, roomtime or seentime; status 0 or any
    		// other value changes only the status column.
    		if(status.equals("1"))
    		{
    			updatetime = ",lobbytime='" + currenttime + "'";
    		}
    		else if(status.equals("2"))
    		{
    			updatetime = ",roomtime='" + currenttime + "'";
    		}
    		else if(status.equals("3"))
    		{
    			updatetime = ",seentime='" + currenttime + "'";
    		}
    		
    		// With status "2", appid "15" and practice "3" at 2:05 PM the statement is "update
    		// tblappointment set status=2 ,roomtime='2:05 PM' where appointmentid=15 and
    		// practiceid=3"; a non-numeric value throws NumberFormatException, which is caught
    		// here, so no update runs.
    		try
    		{
    			//only numeric values reach the statement
    			String sql = "update tblappointment set status=" + Integer.parseInt(status) + " " + updatetime + " where appointmentid=" + Integer.parseInt(appid) + " and practiceid=" + Integer.parseInt(loginpracticeid);
    			// Any database error is also swallowed by the empty catch, so the caller never
    			// sees it.
    			DWRConnection.updateTable(sql);	
    		}
    		catch(Exception ex)
    		{
    			
    		}
    		
        }
    	
    	// st is never reassigned, so the result is always the empty string.
    	return st;
    }
	
}
