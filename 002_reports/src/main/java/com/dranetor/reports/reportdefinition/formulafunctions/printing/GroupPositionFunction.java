/*
 * Defines the one no-argument GroupPosition function, typed as a number at validation; any call
 * throws FunctionNotAvailable through UnavailableFunction.evaluate.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.UnavailableFunction;

/**
 * The position of the current group (a number); print-only.
 */
public final class GroupPositionFunction extends UnavailableFunction
{
    public static final GroupPositionFunction INSTANCE = new GroupPositionFunction();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private GroupPositionFunction()
    {
        super("GroupPosition", "groupposition", FormulaValueType.number);
    }
}
