/*
 * Checks the visit report search form, which only needs a search status option chosen. A null,
 * empty or whitespace value gives a required error on searchstatus.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.AppointmentCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class DoctorVisitReportValidator implements Validator {

	public boolean supports(Class clazz) {
		return AppointmentCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
		AppointmentCommand command=(AppointmentCommand)obj;				
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "searchstatus", "field.required", "Please Select a option");
		
	}

}
