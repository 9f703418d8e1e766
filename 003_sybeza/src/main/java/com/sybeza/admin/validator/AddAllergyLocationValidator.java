/*
 * Spring validator for allergy-location commands: supports accepts only the AllergyLocationCommand
 * class, and validate requires a non-blank allergylocationname, recording any failure in the given
 * Errors.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.AllergyLocationCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddAllergyLocationValidator
  implements Validator
{

    /**
     * Static and shared by all instances; filled on the first supports call and reused afterwards.
     */
    static Class commandClass;

    public AddAllergyLocationValidator()
    {
    }

    public boolean supports(Class clazz)
    {
        Class supportedClass = commandClass;
        // resolve the command class once and cache it
        if(supportedClass == null)
        {
            try
            {
                supportedClass = Class.forName("com.sybeza.doctor.command.AllergyLocationCommand");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            commandClass = supportedClass;
        }
        // Exact class match, so AllergyLocationCommand.class gives true while PayerCommand.class
        // or any subclass gives false.
        return supportedClass.equals(clazz);
    }

    public void validate(Object obj, Errors errors)
    {
    	AllergyLocationCommand command = (AllergyLocationCommand)obj;
        // Null, empty or whitespace-only names get error code field.required with the given
        // default message.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "allergylocationname", "field.required", "Allergy Location Name Required");
    }

}
