/*
 * Checks a change-password form: the old, new and confirm passwords must be non-blank, and the
 * confirmation must equal the new password. The old password is only checked for presence here,
 * not compared with anything.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.DoctorCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class ChangePasswordValidator implements Validator {
	public boolean supports(Class clazz) {
		return DoctorCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
		DoctorCommand command=(DoctorCommand)obj;		
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "password", "field.required", "Old Password Required");
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newpassword", "field.required", "New Password Required");
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "confpassword", "field.required", "Confirm Password Required");
					
			// The match test is skipped when the new password is blank. A blank confirmation with
			// a filled new password gets both the required error and the mismatch error.
			if(!(errors.hasFieldErrors("newpassword")))
			{
				if (!command.getNewpassword().equals(command.getConfpassword()))
				{
					errors.rejectValue("confpassword", "not_zero", "Password and Confirm Password should be match");
						
				}
		
			}			
			
	
	}
}
