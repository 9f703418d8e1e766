package com.dranetor.reports.reportdefinition.formulafunctions.summaries;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.UnavailableFunction;

/**
 * A collection of values; the element type is not named (unknown). The formula is marked as using a collection.
 */
public final class CollectionFunction extends UnavailableFunction
{
    public static final CollectionFunction INSTANCE = new CollectionFunction();

    private CollectionFunction()
    {
        super("Collection", "collection", FormulaValueType.unknown);
    }
}
