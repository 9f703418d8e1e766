/*
 * Checks an e-script form: the script date and patient must be non-blank, and a pharmacy, script
 * type and provider must each be chosen. Each check adds its own field error, so all problems are
 * reported together.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.EScriptCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddEScriptValidator implements Validator {
	public boolean supports(Class clazz) {
		return EScriptCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
		EScriptCommand command=(EScriptCommand)obj;		
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "scriptdate", "field.required", "Script Date Required");
			
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "patientid", "field.required", "Please Select a Patient");

		
			if (command.getPharmacyid() == 0) 
			{			
				errors.rejectValue("pharmacyid", "not_zero", "Please Select Pharmacy Name");		
			}

			if (command.getScripttypeid() == 0) 
			{			
				errors.rejectValue("scripttypeid", "not_zero", "Please Select Script Type");
			}

			// Provider ids are strings here, so the unselected choice is the text "0" rather than
			// the number 0 used for pharmacy and script type.
			if(command.getProviderid().equals("0")){
				errors.rejectValue("providerid", "not_zero", "Please Select Provider Name");		
			}
		
			
	
	}
}
