/*
 * Spring validator for script-type commands: supports accepts only ScriptTypeCommand, and validate
 * rejects a blank scripttypename, adding the error to the given Errors.
 */
package com.sybeza.admin.validator;

import com.sybeza.doctor.command.ScriptTypeCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AddScriptTypeValidator
  implements Validator
{

    static Class commandClass;

    public AddScriptTypeValidator()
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
                // Looked up by name only on first use; later calls skip this because the cache
                // below has been set.
                supportedClass = Class.forName("com.sybeza.doctor.command.ScriptTypeCommand");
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
    	ScriptTypeCommand command = (ScriptTypeCommand)obj;
        // Whitespace-only input counts as empty and gives field.required with message Script Type
        // Name Required.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "scripttypename", "field.required", "Script Type Name Required");
    }

}
