/*
 * Checks an appointment form and also sets the command's page status to "error" whenever a check
 * fails. The patient and date must be present, and a present date must be a real yyyy-MM-dd
 * calendar date. Start and end times, when given, must pass checktime, and gettimediff rejects an
 * end before the start.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.AppointmentCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class MakeAppointmentValidator implements Validator
{
	public boolean supports(Class clazz)
	{
		return AppointmentCommand.class.equals(clazz);
	}
	
	public void validate(Object obj, Errors errors)
	{
		AppointmentCommand command=(AppointmentCommand)obj;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "patientid", "field.required", "Patient Name Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "appdate", "field.required", "Appointment Date Required");
		
		if(errors.hasFieldErrors("patientid"))
		{
			command.setPagestatus("error");
		}
		if(errors.hasFieldErrors("appdate"))
		{
			command.setPagestatus("error");
		}
		
		Calendar cal = Calendar.getInstance();
		int date=cal.get(Calendar.DATE);
		int month=cal.get(Calendar.MONTH)+1;
		int year =cal.get(Calendar.YEAR);
		
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
		 // cal1 holds the parsed appointment date, so its day of month can be compared with the
		 // typed day. If parsing fails, cal1 keeps the current time.
		 Calendar cal1 = Calendar.getInstance();
		 try {
			Date d1 = formatter1.parse(command.getAppdate());
			cal1.setTime(d1);
		} catch (Exception e) 
		{
			
		}
		
		if(!errors.hasFieldErrors("appdate"))
		{
			String adate[]=command.getAppdate().split("-");
			
			
			
			if(!(command.getAppdate().matches("(\\d{4})-(\\d{2})-(\\d{2})")))
			{
			
				errors.rejectValue("appdate", "not_zero", "Enter valid appointment date");
				command.setPagestatus("error");
				
			}
			else
			{ 
				// Rejected: a month over 12, a day over 31, or a day that its month does not have. A
				// later year is a valid appointment, e.g. one booked in December for January.
				if((Integer.parseInt(adate[1])>12)|| (Integer.parseInt(adate[2])>31) || cal1.get(Calendar.DAY_OF_MONTH)!=Integer.parseInt(adate[2]))
				{
				
					// Lenient parsing rolls day 31 of a 30-day month over to day 1 of the next
					// month, so the parsed day, 1, differs from 31 and the date lands here.
					errors.rejectValue("appdate", "not_zero", "Enter valid appointment date");
					command.setPagestatus("error");
					
				}
			}
		}
		
		if(command.getStarttime()!= null && !(checktime(command.getStarttime())))
		{
				
			errors.rejectValue("starttime", "not_zero", "Invalid Start Time");
			command.setPagestatus("error");
		}
		if(command.getEndtime()!= null)
		{
			if(!(checktime(command.getEndtime())))
			{
				
				errors.rejectValue("endtime", "not_zero", "Invalid End Time");
				command.setPagestatus("error");
			}
			else
			{
				// For example, a start of "09:00 AM" and an end of "10:30 AM" give 90 and pass,
				// while an end of "08:45 AM" gives -15 and is rejected. Equal times give 0 and
				// pass.
				if(command.getStarttime()!= null && gettimediff(command.getStarttime(),command.getEndtime())<0)
				{
					errors.rejectValue("endtime", "not_zero", "Invalid End Time");
					command.setPagestatus("error");
				}
			}
		}	
		
		
	}
	
	
	// Difference in minutes between two "hh:mm a" times.
	private double gettimediff(String inputtime1, String inputtime2) {
		// Both times parse onto the same base day, so the millisecond difference divided by 60000
		// gives minutes. The division is on longs, so partial minutes are dropped. A time that
		// fails to parse leaves the result 0.
		double difference=0;
		try {
		 
		   SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		   Date time1 = sdf.parse(inputtime1);
		   Date time2 = sdf.parse(inputtime2);
		   
		   long l1 = time1.getTime();
		   long l2 = time2.getTime();
		   difference=(l2 - l1) / (60 * 1000);
		   
			
		} catch (ParseException e) {
		   e.printStackTrace();
		}
		return difference;
	}

	// Accepts times of the form "hh:mm AM" or "hh:mm PM".
	private boolean checktime(String time) {
		String value = null, hours = null, minssign = null, minutes = null, stratsign = null;
		value=time;
		// The fixed substring positions assume exactly 8 characters. The character at index 5,
		// normally the space, is not inspected.
		if(value.length()==8)
		{
		hours = value.substring(0, 2);
		minssign = value.substring(2, 3);
		minutes = value.substring(3, 5);
		stratsign = value.substring(6, 8);
		}
		
		if(value.length()!=8)
		{
		return false;
		}
	
		else if(!(minssign.equals(":")))
		{
		return false;
		}
	
		else if(!(isInteger(hours)) || !(isInteger(minutes)))
		{
			return false;
		}
		else if((Integer.parseInt(hours) > 12 ) || Integer.parseInt(hours) < 0)
		{
			return false;
		}
		else if(!((Integer.parseInt(minutes) <= 59) && (Integer.parseInt(minutes) >= 0)))
		{
			return false;
		}
		else if(!( stratsign.equals("AM") || stratsign.equals("PM")))
		{
			return false;
		}
		if(value.length() ==8)
		{
			return true;
		}
		
		return true;
	}
	/**
	 * Any parseable int counts, sign included, so an hour field of "-1" passes here and is stopped
	 * by the range test instead.
	 */
	public boolean isInteger(String input) {

		try {
			Integer.parseInt(input);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}	
	

	

}
