/*
 * Spring validator for vaccine-type commands: supports accepts only the VaccineTypeCommand class,
 * and validate requires a non-blank vaccinetypename, adding a failure to Errors.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.VaccineTypeCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddVaccineTypeValidator
  implements Validator
{

    /**
     * Shared by all instances; null until the first supports call resolves the class.
     */
    static Class commandClass;

    public AddVaccineTypeValidator()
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
                supportedClass = Class.forName("com.sybeza.doctor.command.VaccineTypeCommand");
            }
            catch(ClassNotFoundException e)
            {
                // A missing class is rethrown as NoClassDefFoundError, an Error, carrying the
                // original message.
                throw new NoClassDefFoundError(e.getMessage());
            }
            commandClass = supportedClass;
        }
        return supportedClass.equals(clazz);
    }

    public void validate(Object obj, Errors errors)
    {
    	VaccineTypeCommand command = (VaccineTypeCommand)obj;
        // Null, empty or whitespace-only names get code field.required and default message Vaccine
        // Type Name Required.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "vaccinetypename", "field.required", "Vaccine Type Name Required");
    }

}
