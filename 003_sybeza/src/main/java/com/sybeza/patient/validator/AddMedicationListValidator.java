/*
 * Validates a prescription form, requiring an appointment date, a medicine name in madicine1 and a
 * selected provider.
 */
package com.sybeza.patient.validator;

import com.sybeza.patient.command.PrescriptionCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddMedicationListValidator implements Validator {

	@Override
	public boolean supports(Class clazz) {
		return PrescriptionCommand.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		PrescriptionCommand prescriptionCommand = (PrescriptionCommand) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "appdate",
				"field.required", "Appointment Date Required");
		// Only madicine1 is checked here. A null, empty or whitespace-only value fails with the
		// field.required code.
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "madicine1",
				"field.required", "Madicine Name Required");
		// A provider id of "0" means none was selected.
		if (prescriptionCommand.getProviderid().equals("0")) {
			errors.rejectValue("providerid", "not_zero",
					"Please Select Provider Name");
		}

	}

}
