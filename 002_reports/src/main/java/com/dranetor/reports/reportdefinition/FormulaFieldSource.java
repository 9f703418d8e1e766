package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.formulafunctions.core.FormulaFunction;

/**
 * A place (record, group, cross-tab cell) that gives the values of fields and formulas; the data
 * engine's sections and the cross-tab evaluator are ones.
 */
public abstract class FormulaFieldSource extends CellRange
{
    /** The value of the field here (a formula is evaluated here). */
    public FieldValue evaluateField(FieldDefinition2 field) throws FieldException
    {
        return getFieldValue(field);
    }

    /**
     * The value of a report function (page position, group index ...) here; a place that does not
     * provide report functions has none (null).
     */
    public FieldValue evaluateFunction(FormulaFunction function)
    {
        return null;
    }
}
