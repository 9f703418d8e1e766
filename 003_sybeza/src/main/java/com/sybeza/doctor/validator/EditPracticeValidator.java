/*
 * Checks a practice edit form: the name and phone are required, and the phone must be a
 * 10-character number. The fax is optional but is checked the same way when given, and a time zone
 * must be chosen.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.PracticeCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class EditPracticeValidator implements Validator{
	public boolean supports(Class clazz) {
		return PracticeCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
		PracticeCommand command=(PracticeCommand)obj;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "practicetitle", "field.required", "Practice Name Required");
		
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "phone", "field.required", "Phone Number Required");
		
		// The format checks run only when the phone passed the required check, so a blank phone
		// gets a single error and getPhone() is non-null below.
		if(!(errors.hasFieldErrors("phone")))
		{
			if(!(command.getPhone().matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+")))
			{
				errors.rejectValue("phone","not_zero", "Phone Number should be Number");
			}	
			else if(command.getPhone().length()!=10)
			{
				errors.rejectValue("phone","not_zero", "Enter valid phone number");
			}
		}

		
		if(command.getFax()!= null && !(command.getFax().equals("")))
		{
			if(!(command.getFax().matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+")))
			{
				errors.rejectValue("fax","not_zero", "Fax Number should be Number");
			}	
			else if(command.getFax().length()!=10)
			{
				errors.rejectValue("fax","not_zero", "Enter valid Fax number");
			}
		}
		// A time zone of 0 is the unselected value and is rejected.
		if (command.getTimezone() == 0) 
		{			
			errors.rejectValue("timezone", "not_zero", "Please Select Time Zone");
		}
	
	
	}
}
