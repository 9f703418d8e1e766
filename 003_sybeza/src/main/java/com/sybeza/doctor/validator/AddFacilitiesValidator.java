/*
 * Checks a facility form. Only the name is required, while phone and fax are optional. When either
 * is filled in, it must pass the same two-step number check, and a null or empty value skips that
 * check.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.FacilitiesCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddFacilitiesValidator implements Validator {
	public boolean supports(Class clazz) {
		return FacilitiesCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
		FacilitiesCommand command=(FacilitiesCommand)obj;		
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "facilitiesname", "field.required", "Facilities Name Required");
			
		if(command.getPhone()!= null && !(command.getPhone().equals("")))
		{
			// The pattern allows digit groups with an optional sign or a dotted part, so letters
			// fail here but separators do not. The length test then needs exactly 10 characters:
			// "5551234567" passes, while "555-123-4567" matches the pattern but has 12.
			if(!(command.getPhone().matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+")))
			{
				errors.rejectValue("phone","not_zero", "Phone Number should be Number");
			}	
			else if(command.getPhone().length()!=10)
			{
				errors.rejectValue("phone","not_zero", "Enter valid Phone number");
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
			
	
	}
}
