/*
 * Validates a patient insurance form. Plan name, start date and insured id number must not be
 * blank, payer id and copay must be positive, and an insurance type must be chosen. All errors
 * accumulate on the same Errors object.
 */
package com.sybeza.patient.validator;

import com.sybeza.patient.command.PatientInsuranceCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddInsuranceValidator implements Validator {

	@Override
	public boolean supports(Class clazz) {
		return PatientInsuranceCommand.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		PatientInsuranceCommand patientInsuranceCommand = (PatientInsuranceCommand) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "planname",
				"field.required", "Plan Name Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "startdate",
				"field.required", "Start Date Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "insuredidno",
				"field.required", "Insured Id Number Required");
		// The test is <= 0 rather than == 0, so a negative payer id or copay amount is rejected
		// too, and a copay of exactly 0 also fails.
		if (patientInsuranceCommand.getPayerid() <= 0) {
			errors.rejectValue("payerid", "not_zero", "Payer Required");
		}
		if (patientInsuranceCommand.getCopayamt() <= 0) {
			errors.rejectValue("copayamt", "not_zero",
					"Copay Amount Required");
		}
		// Type is a string, so the unselected option is compared as "0" with equals.
		if (patientInsuranceCommand.getType().equals("0")) {
			errors.rejectValue("type", "not_zero",
					"Please Select Insurance Type");
		}
	}

}
