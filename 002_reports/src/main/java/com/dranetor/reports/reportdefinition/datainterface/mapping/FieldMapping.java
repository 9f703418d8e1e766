package com.dranetor.reports.reportdefinition.datainterface.mapping;

/** A database field by its formula name {alias.field}, as a mapping's source or target. */
public class FieldMapping
{
    private final String formulaName;

    public FieldMapping(String formulaName)
    {
        this.formulaName = formulaName;
    }

    /** The formula name {alias.field}, whether or not the name was given in braces. */
    public String getTargetFormulaName()
    {
        return "{" + getFullName() + "}";
    }

    /** The table alias: the part before the last '.' of the name inside the braces. */
    public String getTargetAlias()
    {
        String name = getFullName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    /** The field name: the part after the last '.'. */
    public String getTargetFieldName()
    {
        String name = getFullName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private String getFullName()
    {
        String name = formulaName;
        if(name.startsWith("{") && name.endsWith("}"))
            name = name.substring(1, name.length() - 1);
        return name;
    }
}
