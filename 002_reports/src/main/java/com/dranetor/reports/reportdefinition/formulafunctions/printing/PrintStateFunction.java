package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.UnavailableFunction;

/**
 * Whether the formula is evaluated in a given print state (a yes/no). A formula using it is evaluated at print time.
 */
public final class PrintStateFunction extends UnavailableFunction
{
    public static final PrintStateFunction INSTANCE = new PrintStateFunction();

    private PrintStateFunction()
    {
        super("PrintState", "printstate", FormulaValueType.bool);
    }
}
