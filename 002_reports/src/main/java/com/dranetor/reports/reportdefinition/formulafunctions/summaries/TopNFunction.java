package com.dranetor.reports.reportdefinition.formulafunctions.summaries;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.UnavailableFunction;

/**
 * A top-N summary value (a number); the formula is marked as using top-N.
 */
public final class TopNFunction extends UnavailableFunction
{
    public static final TopNFunction INSTANCE = new TopNFunction();

    private TopNFunction()
    {
        super("TopN", "topn", FormulaValueType.number);
    }
}
