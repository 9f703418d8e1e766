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

    /** The values a parameter field offers. */
    final class ParameterValues implements ValueSource
    {
        final String browseFieldName;
        final PickList pickList;
        final boolean showDescOnly;

        ParameterValues(String browseFieldName, PickList pickList, boolean showDescOnly)
        {
            this.browseFieldName = browseFieldName;
            this.pickList = pickList;
            this.showDescOnly = showDescOnly;
        }
    }
}
