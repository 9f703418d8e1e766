/*
 * Checks a submitted allergy form before it is used. The start date must not be blank, and each of
 * the five selection ids (type, subtype, location, reaction and severity) must be non-zero. Every
 * check runs, so one call can record several field errors.
 */
package com.sybeza.patient.validator;

import com.sybeza.patient.command.PatientAllergyCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddAllergyValidator implements Validator {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean supports(Class clazz) {
		// Matches only this exact class, so a subclass of the command is not accepted.
		return PatientAllergyCommand.class.equals(clazz);

	}

	@Override
	public void validate(Object target, Errors errors) {
		PatientAllergyCommand allergyCommand = (PatientAllergyCommand) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "startdate",
				"field.required", "Start Date Required");
		// An id of 0 means no option was picked. The error is filed under that field's name so it
		// can be shown beside the matching input.
		if (allergyCommand.getAllergytypeid() == 0) {
			errors.rejectValue("allergytypeid", "not_zero",
					"Please Select Allergy Type");
		}
		if (allergyCommand.getAllergysubtypeid() == 0) {
			errors.rejectValue("allergysubtypeid", "not_zero",
					"Please Select Allergy Sub Type");
		}
		if (allergyCommand.getAllergylocationid() == 0) {
			errors.rejectValue("allergylocationid", "not_zero",
					"Please Select Allergy Location");
		}
		if (allergyCommand.getAllergyreactionid() == 0) {
			errors.rejectValue("allergyreactionid", "not_zero",
					"Please Select Allergy Reaction");
		}
		if (allergyCommand.getAllergyseverityid() == 0) {
			errors.rejectValue("allergyseverityid", "not_zero",
					"Please Select Allergy Severity");
		}
	}

}
