package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FieldValue;

/**
 * The place (record, group or grid cell) values are taken from: the value of a field there, and
 * so of a formula evaluated there. The data engine and the totaller provide them.
 */
public abstract class CellRange
{
    /** The value of a field at this place. */
    public abstract FieldValue getFieldValue(FieldDefinition2 field) throws FieldException;

    public FieldValue getValue(FieldDefinition2 field) throws FieldException
    {
        return getFieldValue(field);
    }

    /** A formula's value at this place: the value of the formula field here. */
    public FieldValue evaluate(ReportFormula formula) throws ReportException
    {
        return getFieldValue(formula);
    }

    /** A condition formula's result at this place; a formula that yields no boolean is false. */
    public boolean evaluateBoolean(ReportFormula formula) throws ReportException
    {
        FieldValue value = evaluate(formula);
        return value instanceof BooleanValue && ((BooleanValue)value).getBoolean();
    }
}
