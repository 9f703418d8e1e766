/*
 * Checks a document upload form: the name, upload date and patient must be non-blank, and a
 * document type and provider must be chosen. Every check runs, so one submission can collect
 * several field errors at once.
 */
package com.sybeza.doctor.validator;

import com.sybeza.doctor.command.DocumentCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddDocumentValidator implements Validator{
	public boolean supports(Class clazz) {
		return DocumentCommand.class.equals(clazz);
	}

	
	public void validate(Object obj, Errors errors) {
		DocumentCommand command1=(DocumentCommand)obj;

			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "documentname", "field.required", "Document Name Required");
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "uploaddate", "field.required", "Uploaded Date Required");
			
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, "patientid", "field.required", "Please Select a Patient");
			
			// A document type id of 0 means nothing was chosen. Provider ids are strings, so for
			// the provider below the unselected value is matched as the text "0".
			if (command1.getDocumenttypeid() == 0) 
			{			
				errors.rejectValue("documenttypeid", "not_zero", "Please Select Document Type");
			}
			if(command1.getProviderid().equals("0")){
				errors.rejectValue("providerid", "not_zero", "Please Select Provider Name");
			}
		
	}

}
