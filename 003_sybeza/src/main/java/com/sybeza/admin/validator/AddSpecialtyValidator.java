/*
 * Spring validator for specialty commands: supports matches only SpecialtyCommand, and validate
 * requires a non-blank specialityname, recording any failure in the given Errors.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.SpecialtyCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddSpecialtyValidator
  implements Validator
{

    static Class commandClass;

    public AddSpecialtyValidator()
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
                supportedClass = Class.forName("com.sybeza.doctor.command.SpecialtyCommand");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            commandClass = supportedClass;
        }
        // Exact class comparison; a subclass of SpecialtyCommand or any other command class
        // returns false.
        return supportedClass.equals(clazz);
    }

    public void validate(Object obj, Errors errors)
    {
    	SpecialtyCommand command = (SpecialtyCommand)obj;
        // A blank, whitespace-only or null specialityname yields field.required with message
        // Speciality Name Required.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "specialityname", "field.required", "Speciality Name Required");
    }

}
