package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.UnavailableFunction;

/**
 * The position of the current record in print order (a number); print-only.
 */
public final class PrintOrderFunction extends UnavailableFunction
{
    public static final PrintOrderFunction INSTANCE = new PrintOrderFunction();

    private PrintOrderFunction()
    {
        super("PrintOrder", "printorder", FormulaValueType.number);
    }
}
