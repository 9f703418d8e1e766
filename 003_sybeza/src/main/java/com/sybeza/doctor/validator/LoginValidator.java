/*
 * Checks a login form for presence only: the user id, password and practice name must each be
 * non-blank. Each missing field gets its own required error, and no credentials are compared here.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.DoctorCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class LoginValidator implements Validator{
	public boolean supports(Class clazz) {
		return DoctorCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
		DoctorCommand command=(DoctorCommand)obj;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "userid", "field.required", "User Id Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "password", "field.required", "Password Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "practicename", "field.required", "Practice Id Required");
	}
}
