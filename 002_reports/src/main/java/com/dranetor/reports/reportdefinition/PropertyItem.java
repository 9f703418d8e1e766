package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FieldValue;

/**
 * One format property as handed between format properties objects: its name, its value and the
 * formula that sets it; either may be missing.
 */
public class PropertyItem
{
    private final String name;
    private final FieldValue value;
    private final FormulaSpec formulaSpec;

    public PropertyItem(String name, FieldValue value, FormulaSpec formulaSpec)
    {
        this.name = name;
        this.value = value;
        this.formulaSpec = formulaSpec;
    }

    public String getName()
    {
        return name;
    }

    public FieldValue getValue()
    {
        return value;
    }

    public FormulaSpec getFormulaSpec()
    {
        return formulaSpec;
    }

    public boolean hasValue()
    {
        return value != null;
    }

    public boolean hasFormula()
    {
        return formulaSpec != null;
    }
}
