package com.dranetor.reports.reportdefinition;

/**
 * A group's top-N options as GroupOptions keeps them: a copy of the source options (TopNGroupInfo's
 * copy), made with the report the read context belongs to.
 */
public class TopNSortOptions extends TopNGroupInfo
{
    public TopNSortOptions(SortOptionsBase source, ReadContext context)
    {
        super(source, context.getReportDefinition());
    }

    /** Options with no top-N selection, for a group of the report the field manager belongs to. */
    public TopNSortOptions(FieldManagerBase fields)
    {
        super(fields.getReportDefinition());
    }

    /** A copy of the source options, for a group of the report the field manager belongs to. */
    public TopNSortOptions(SortOptionsBase source, FieldManagerBase fields)
    {
        super(source, fields.getReportDefinition());
    }

    /** The formula the groups are ranked by (the top-N value formula). */
    public AggregateFormula getSortFormula()
    {
        return getTopNValueFormula();
    }
}
