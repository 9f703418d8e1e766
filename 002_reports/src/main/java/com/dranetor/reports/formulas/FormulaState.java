package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the global and shared formula variables at one point of the report run. A variable
 * that was never assigned reads as null.
 */
public class FormulaState
{
    /** variable -> its current value */
    protected final Map overrides = new HashMap();

    public FormulaValue getVariableValue(FormulaVariable var)
    {
        return (FormulaValue) this.overrides.get(var);
    }

    public void setVariableValue(FormulaVariable var, FormulaValue value)
    {
        this.overrides.put(var, value);
    }
}
