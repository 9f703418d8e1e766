/*
 * Checks an attendance form: the date must be non-null and not empty or whitespace, otherwise a
 * required error is recorded on it.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.AttendanceCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class EmployeeAttendanceValidator implements Validator 
{

	public boolean supports(Class clazz) 
	{
		return AttendanceCommand.class.equals(clazz);
	}
	
	public void validate(Object obj, Errors errors) 
	{
		AttendanceCommand command=(AttendanceCommand)obj;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "date", "field.required", "Attendance Date Required");
		
	}

}
