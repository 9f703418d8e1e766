/*
 * Spring validator for admin login commands: supports matches only AdminUserCommand, and validate
 * requires both userid and password to be non-blank, adding a field.required error for each one
 * that is blank.
 */
package com.sybeza.admin.validator;

import com.sybeza.admin.command.AdminUserCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class AdminLoginValidator
    implements Validator
{
    static Class commandClass;

    public AdminLoginValidator() {
    }

    public boolean supports(Class clazz)
    {
        Class supportedClass = commandClass;
        // Fast path once an earlier call has cached the class.
        if(supportedClass != null) {
            return supportedClass.equals(clazz);
        }
        // resolve the command class once and cache it
        try {
			supportedClass = Class.forName("com.sybeza.admin.command.AdminUserCommand");
			commandClass = supportedClass;
			return supportedClass.equals(clazz);
       
        } catch (ClassNotFoundException e) {
   
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override
	public void validate(Object obj, Errors errors)
    {
        AdminUserCommand command = (AdminUserCommand)obj;
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "userid", "field.required", "User Id Required");
        // Both checks always run, so an empty form reports two errors, one per field.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "password", "field.required", "Password Required");
    }

}
