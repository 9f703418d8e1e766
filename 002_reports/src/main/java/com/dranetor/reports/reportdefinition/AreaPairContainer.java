package com.dranetor.reports.reportdefinition;

/**
 * A chart node as the value builder reads it: its group conditions (definitions) and its summary
 * areas. Every ChartNode is one.
 */
public interface AreaPairContainer
{
    ValueGridSpec getKind();

    int getConditionCount();

    /** The number of group conditions. */
    int getDefinitionCount();

    /** The number of group levels the conditions define. */
    int getDefinitionTotal();

    FieldDefinition2 getGroupCondition(int index);

    int getAreaCount();

    SummaryField2 getArea(int index);

    /** Whether the values are computed on every record, so only the totals row is shown. */
    boolean getSuppressed();
}
