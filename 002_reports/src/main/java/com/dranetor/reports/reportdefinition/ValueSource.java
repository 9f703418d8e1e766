package com.dranetor.reports.reportdefinition;

/**
 * A source of values: the values a parameter offers (its pick list, or the values of a browse field),
 * or a grid of values (dataengine.ValueGrid).
 */
public interface ValueSource
{
    /** The parameter's values are its pick list only. */
    static ValueSource create(PickList pickList, boolean showDescOnly)
    {
        return new ParameterValues(null, pickList, showDescOnly);
    }

    /** The parameter's values come from the browse field, with its pick list. */
    static ValueSource create(String browseFieldName, PickList pickList, boolean showDescOnly)
    {
        return new ParameterValues(browseFieldName, pickList, showDescOnly);
    }

    /** A discrete parameter's pick list, descriptions shown with the values. */
    static ValueSource createDiscrete(PickList pickList)
    {
        return new ParameterValues(null, pickList, false);
    }

    /** How the offered values are sorted; a grid of values keeps its own order and ignores it. */
    default void setSortSpec(SortSpec spec)
    {
    }

    /** The values a parameter field offers. */
    final class ParameterValues implements ValueSource
    {
        final String browseFieldName;
        final PickList pickList;
        final boolean showDescOnly;
        /** How the values are sorted (SortFactory.create; null until set). */
        SortSpec sortSpec;

        public void setSortSpec(SortSpec spec)
        {
            this.sortSpec = spec;
        }

        ParameterValues(String browseFieldName, PickList pickList, boolean showDescOnly)
        {
            this.browseFieldName = browseFieldName;
            this.pickList = pickList;
            this.showDescOnly = showDescOnly;
        }
    }
}
