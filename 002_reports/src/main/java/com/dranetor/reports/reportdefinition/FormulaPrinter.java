package com.dranetor.reports.reportdefinition;

/**
 * Prints a formula spec for logs and toString: its name (when it has one) and its text.
 */
public class FormulaPrinter
{
    public static String print(FormulaSpec spec)
    {
        if (spec == null)
            return "";
        String text = spec.text == null ? "" : spec.text;
        return spec.name == null || spec.name.length() == 0 ? text : spec.name + ": " + text;
    }
}
