/*
 * Rejects an advance directive form whose service date or directive text is null, empty or only
 * whitespace, with one field error for each failing field.
 */
package com.sybeza.patient.validator;

import com.sybeza.patient.command.PatientAdvanceDirectiveCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddDirectiveValidator implements Validator {

	@Override
	public boolean supports(Class clazz) {
		return PatientAdvanceDirectiveCommand.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		PatientAdvanceDirectiveCommand directiveCommand = (PatientAdvanceDirectiveCommand) target;
		// Both checks run even when the first one fails, so both messages can appear together.
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "servicedate",
				"field.required", "Service Date Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "directive",
				"field.required", "Directive Required");

	}

}
