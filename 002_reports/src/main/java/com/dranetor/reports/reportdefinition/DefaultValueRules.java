package com.dranetor.reports.reportdefinition;

/**
 * Rules on a parameter's default value text (ParameterFieldDefinition).
 */
public class DefaultValueRules
{
    private DefaultValueRules()
    {
    }

    /**
     * A special default is not a value but a field written in its formula form ("{...}", as
     * ParameterFieldDefinition.wrapInBraces writes one): its value is read at run time, so the
     * parameter takes it as one typed-in value (derived from the formula-form convention).
     */
    public static boolean isSpecialValue(String text)
    {
        return text != null && text.length() > 2 && text.charAt(0) == '{' && text.charAt(text.length() - 1) == '}';
    }
}
