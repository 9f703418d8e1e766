/*
 * Spring validator for allergy-reaction commands: it accepts only AllergyReactionCommand, then
 * requires a non-blank allergyreactionname and a chosen allergy location, adding each failure to
 * Errors.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.AllergyReactionCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddAllergyReactionValidator
  implements Validator
{

    /**
     * Cache shared by every instance, set the first time supports runs.
     */
    static Class commandClass;

    public AddAllergyReactionValidator()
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
                supportedClass = Class.forName("com.sybeza.doctor.command.AllergyReactionCommand");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            commandClass = supportedClass;
        }
        return supportedClass.equals(clazz);
    }

    public void validate(Object obj, Errors errors)
    {
    	AllergyReactionCommand command = (AllergyReactionCommand)obj;
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "allergyreactionname", "field.required", "Allergy Reaction Name Required");
        // An id of 0 means no location was picked; this check runs even when the name failed, so
        // both errors can be reported together.
        if(command.getAllergylocationid() == 0)
        	errors.rejectValue("allergylocationid", "not_zero", "Please Select Allergy Location");
    }

}
