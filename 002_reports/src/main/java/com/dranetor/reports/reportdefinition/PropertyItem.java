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
    /** The value is set even when it is null (null = no value, e.g. no background colour). */
    private boolean valueSet;

    public PropertyItem(String name, FieldValue value, FormulaSpec formulaSpec)
    {
        this.name = name;
        this.value = value;
        this.formulaSpec = formulaSpec;
    }

    /** A new value for the property; with valueSet a null value is set too (the property is cleared). */
    public PropertyItem(String name, FieldValue value, boolean valueSet)
    {
        this(name, value, (FormulaSpec) null);
        this.valueSet = valueSet;
    }

    /** A new value for the property, its formula unchanged. */
    public PropertyItem(String name, FieldValue value)
    {
        this(name, value, (FormulaSpec) null);
    }

    /** A new formula for the property (an empty one removes it), its value unchanged. */
    public PropertyItem(String name, Formula formula)
    {
        this(name, null, formula);
    }

    /** A new value and formula for the property; a null formula leaves the formula unchanged. */
    public PropertyItem(String name, FieldValue value, Formula formula)
    {
        this(name, value, formula == null ? null : formula.getFormula());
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
        return value != null || valueSet;
    }

    public boolean hasFormula()
    {
        return formulaSpec != null;
    }
}
