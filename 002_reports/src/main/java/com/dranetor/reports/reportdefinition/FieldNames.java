package com.dranetor.reports.reportdefinition;

public class FieldNames
{
    /**
     * The name a formula of that type takes by default. Formulas identified by their own name
     * (report formulas, alert formulas, custom functions: the kinds FieldDefinition.getID names by
     * name) have none (""); the other kinds are single formulas of the report named after their type.
     */
    public static String defaultNameFor(FieldDefinition.FormulaType type)
    {
        switch (type.getCode())
        {
            case 0:
            case 11:
            case 12:
            case 13:
                return "";
            default:
                return type.toString();
        }
    }
}
