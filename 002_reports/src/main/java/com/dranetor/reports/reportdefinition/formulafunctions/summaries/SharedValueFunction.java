package com.dranetor.reports.reportdefinition.formulafunctions.summaries;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.UnavailableFunction;

/**
 * A value shared between reports; its type is the shared value's (unknown here). The formula is marked as using shared values.
 */
public final class SharedValueFunction extends UnavailableFunction
{
    public static final SharedValueFunction INSTANCE = new SharedValueFunction();

    private SharedValueFunction()
    {
        super("SharedValue", "sharedvalue", FormulaValueType.unknown);
    }
}
