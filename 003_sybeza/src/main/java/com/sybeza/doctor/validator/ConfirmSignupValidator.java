/*
 * Checks a signup confirmation form: the password and confirm password must be non-blank, and the
 * two must be equal.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.DoctorCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class ConfirmSignupValidator implements Validator{

	
	public boolean supports(Class clazz) {
		return DoctorCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
	
		DoctorCommand command=(DoctorCommand)obj;		
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "password", "field.required", "Password Required");
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "confpassword", "field.required", "Confirm Password Required");
					
			// The comparison runs only after the password passed the blank check, so getPassword()
			// is non-null here. A mismatch is reported on confpassword, alongside any required
			// error it already has.
			if(!(errors.hasFieldErrors("password")))
			{
				if (!command.getPassword().equals(command.getConfpassword()))
				{
					errors.rejectValue("confpassword", "not_zero", "Password and Confirm Password should be match");
						
				}
		
			}			
			
	}

}
