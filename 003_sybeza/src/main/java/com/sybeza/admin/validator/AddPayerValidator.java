/*
 * Spring validator for payer commands: supports accepts only the PayerCommand class, and validate
 * requires a non-blank payername, adding a field.required error otherwise.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.PayerCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddPayerValidator
  implements Validator
{

    /**
     * Static, so the resolved class is shared by all instances and looked up by name only until it
     * is first cached.
     */
    static Class commandClass;

    public AddPayerValidator()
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
                supportedClass = Class.forName("com.sybeza.doctor.command.PayerCommand");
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
    	// The cast throws ClassCastException for any other command type.
    	PayerCommand command = (PayerCommand)obj;
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "payername", "field.required", "Payer Name Required");
    }

}
