/*
 * Spring validator for allergy sub-type commands: it accepts only AllergySubTypeCommand, then
 * requires a non-blank allergysubtypename and a selected parent allergy type, adding each failure
 * to Errors.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.AllergySubTypeCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddAllergySubTypeValidator
  implements Validator
{

    static Class commandClass;

    public AddAllergySubTypeValidator()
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
                supportedClass = Class.forName("com.sybeza.doctor.command.AllergySubTypeCommand");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            commandClass = supportedClass;
        }
        // Only the exact AllergySubTypeCommand class matches; for example AllergyTypeCommand.class
        // returns false.
        return supportedClass.equals(clazz);
    }

    public void validate(Object obj, Errors errors)
    {
    	AllergySubTypeCommand command = (AllergySubTypeCommand)obj;
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "allergysubtypename", "field.required", "Allergy Sub Type Name Required");
        // Zero means no parent allergy type was selected; checked independently of the name so
        // both fields can fail at once.
        if(command.getAllergytypeid() == 0)
        	errors.rejectValue("allergytypeid", "not_zero", "Please Select Allergy Type");
    }

}
