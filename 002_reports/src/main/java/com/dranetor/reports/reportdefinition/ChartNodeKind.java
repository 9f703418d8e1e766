package com.dranetor.reports.reportdefinition;

/**
 * Chart node kinds under the name the value builder compares them by (see ValueGridSpec).
 */
public final class ChartNodeKind
{
    /** Group definitions (GroupDefinition2). */
    public static final ValueGridSpec GROUP = ValueGridSpec.DEFAULT;

    private ChartNodeKind()
    {
    }
}
