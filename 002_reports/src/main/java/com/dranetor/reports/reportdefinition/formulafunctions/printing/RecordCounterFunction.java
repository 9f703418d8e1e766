/*
 * Defines the one no-argument RecordCounter function, typed as a number at validation; any call
 * throws FunctionNotAvailable through UnavailableFunction.evaluate.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.UnavailableFunction;

/**
 * The count of records printed so far (a number); print-only.
 */
public final class RecordCounterFunction extends UnavailableFunction
{
    public static final RecordCounterFunction INSTANCE = new RecordCounterFunction();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private RecordCounterFunction()
    {
        super("RecordCounter", "recordcounter", FormulaValueType.number);
    }
}
