/*
 * Validates a new patient form. Required-field checks for email, first and last name, date of
 * birth and phone run first. The later format checks are guarded by hasFieldErrors, so a blank
 * field gets only its required message and its getter is not read when null or blank. Date of
 * birth is then checked for pattern, future dates and impossible calendar values, email and phone
 * for format, and sex for a selection.
 */
package com.sybeza.patient.validator;

import com.sybeza.patient.command.PatientCommand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddPatientValidator implements Validator {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean supports(Class clazz) {
		return PatientCommand.class.equals(clazz);
	}

	@SuppressWarnings("unused")
	public void validate(Object target, Errors errors) {
		Date d1 = null;
		PatientCommand patientCommand = (PatientCommand) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "patientemail",
				"field.required", "E-mail Id Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "fname",
				"field.required", "First Name Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "lname",
				"field.required", "Last Name Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "dob",
				"field.required", "Date of Birth Required");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "phone",
				"field.required", "Phone Number Required");		
		
		Calendar cal = Calendar.getInstance();
		int date = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal2 = Calendar.getInstance();
		// A parse failure is swallowed and leaves cal2 at the current time. Input of the wrong
		// shape is then reported by the regex test below.
		try {
			 d1 = formatter.parse(patientCommand.getDob());
			cal2.setTime(d1);
		} catch (Exception e) {
		}

		if (!errors.hasFieldErrors("dob")) {
			String[] pati_dob = patientCommand.getDob().split("-");
			if (!patientCommand.getDob().matches(
					"(\\d{4})-(\\d{2})-(\\d{2})")) {
				errors.rejectValue("dob", "not_zero",
						"Enter valid date");
			} else {
				// Rejects future dates first, then any year part above the current year, a month
				// above 12, a day above 31 or a day past the end of its month.
				if (cal.before(cal2)) {
					errors.rejectValue("dob", "not_zero",
							"Enter valid date");
				} else if (Integer.parseInt(pati_dob[0]) > year
						|| Integer.parseInt(pati_dob[1]) > 12
						|| Integer.parseInt(pati_dob[2]) > 31
						|| cal2.get(Calendar.DAY_OF_MONTH) != Integer.parseInt(pati_dob[2])) {
					// This branch is reached when a part is out of range or the lenient parser
					// rolled the date over. For example, 2023-02-30 parses to March 2, so day 2
					// differs from 30 and the date is rejected.
					errors.rejectValue("dob", "not_zero",
							"Enter valid date");
				}
			}
		}

		if (!errors.hasFieldErrors("patientemail")) {
			if (!patientCommand
					.getPatientemail()
					.matches(
							"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
				errors.rejectValue("patientemail", "not_zero",
						"Invalid E-mail Id");
			}
		}
		
		if (!errors.hasFieldErrors("phone")) {
			if (!patientCommand.getPhone().matches(
					"((-|\\+)?[0-9]+(\\.[0-9]+)?)+")) {
				errors.rejectValue("phone", "not_zero",
						"Phone Number should be Number");
			}
			else if(patientCommand.getPhone().length() < 10 || patientCommand.getPhone().length() > 12){
				// This branch is reached when the text is numeric but its length, counting signs
				// and dots, is outside 10 to 12. For example, +1234567890 is 11 characters and
				// passes, while 123456789 is 9 and fails.
				errors.rejectValue("phone", "not_zero",
						"Enter valid phone number");
			}
		}
		
		// The value "0" is the unselected option of the sex field.
		if(patientCommand.getSex().equals("0")){
			errors.rejectValue("sex", "not_zero",
					"Please Select Your Sex");
		}
	}
}
