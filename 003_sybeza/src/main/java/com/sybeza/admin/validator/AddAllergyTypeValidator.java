/*
 * Spring validator for allergy-type commands: supports matches only AllergyTypeCommand, and
 * validate rejects a blank allergytypename, adding the error to the given Errors.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.AllergyTypeCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddAllergyTypeValidator
  implements Validator
{

    static Class commandClass;

    public AddAllergyTypeValidator()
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
                supportedClass = Class.forName("com.sybeza.doctor.command.AllergyTypeCommand");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            commandClass = supportedClass;
        }
        // Compared by equals on Class, so a subclass of the command returns false.
        return supportedClass.equals(clazz);
    }

    public void validate(Object obj, Errors errors)
    {
    	AllergyTypeCommand command = (AllergyTypeCommand)obj;
        // A value of only spaces counts as empty, giving the field.required error with the default
        // text Allergy Type Name Required.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "allergytypename", "field.required", "Allergy Type Name Required");
    }

}
