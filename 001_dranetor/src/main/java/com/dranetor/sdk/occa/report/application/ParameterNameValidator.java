package com.dranetor.sdk.occa.report.application;

/**
 * The rule for parameter names: not empty, and like any field name free of '{' and of '}' after the first character; a subreport name given must follow the same rule.
 */
final class ParameterNameValidator
{
    private ParameterNameValidator()
    {
    }

    static boolean isValid(String name, String subreportName)
    {
        if(name == null || name.length() == 0 || !DataDefController.isValidFieldName(name))
            return false;
        return subreportName == null || DataDefController.isValidFieldName(subreportName);
    }
}
