/*
 * Validates a medical chart entry. Chart date, appointment date and appointment time must not be
 * blank, and a provider must be chosen from the list.
 */
package com.sybeza.patient.validator;

import com.sybeza.patient.command.PatientMadicalChartCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddMChartValidator implements Validator {

	@Override
	public boolean supports(Class clazz) {
		return PatientMadicalChartCommand.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		PatientMadicalChartCommand madicalChartCommand = (PatientMadicalChartCommand) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "chartdate",
				"field.required", "Chart Date Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "appdate",
				"field.required", "Appointment Date Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "apptime",
				"field.required", "Appointment Time Required");
		// The provider id is held as a string, so the unselected option is compared as "0" with
		// equals rather than as a number.
		if (madicalChartCommand.getProviderid().equals("0")) {
			errors.rejectValue("providerid", "not_zero",
					"Please Select Provider Name");
		}

	}

}
