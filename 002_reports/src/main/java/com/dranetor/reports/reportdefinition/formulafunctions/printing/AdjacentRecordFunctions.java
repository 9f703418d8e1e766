package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.reportdefinition.formulafunctions.FieldArgumentFunction;

/**
 * The value of a field in the record before / after the current one (one field argument; the
 * value has the field's type). FieldDefinition.compile marks a formula using them print-only.
 * The formula environment offers only current values, so they are not in BuiltInFunctionDirectory
 * and a call is refused.
 */
public final class AdjacentRecordFunctions
{
    public static final FormulaFunctionDefinition PREVIOUS = new AdjacentRecordFunction("Previous", "previous");
    public static final FormulaFunctionDefinition NEXT = new AdjacentRecordFunction("Next", "next");

    private AdjacentRecordFunctions()
    {
    }

    private static class AdjacentRecordFunction extends FieldArgumentFunction
    {
        AdjacentRecordFunction(String name, String identifier)
        {
            super(name, identifier);
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            throw notAvailable();
        }
    }
}
