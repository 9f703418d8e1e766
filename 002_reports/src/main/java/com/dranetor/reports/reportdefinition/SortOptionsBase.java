package com.dranetor.reports.reportdefinition;

/**
 * The top-N options of a group as the group and its copies read them (TopNGroupInfo is the
 * implementation; GroupOptions2 holds one, and a copy is made from any SortOptionsBase).
 */
public interface SortOptionsBase
{
    /** A top-N (or top-percentage) selection is set. */
    boolean hasTopN();

    int getTopNCount();

    int getDefaultTopNValue();

    double getTopPercentageValue();

    double getDefaultTopPercentageValue();

    boolean isDiscardOtherGroups();

    boolean isWithTies();

    boolean isTopNValueFormulaForPercentage();

    /** The name of the group that collects the groups left out. */
    String getOtherGroupName();

    AggregateFormula getTopNValueFormula();
    /** The ranking is descending (largest values first). */
    boolean isDescending();

    boolean isCaseSensitive();

    /** The page number restarts after each group of the selection. */
    boolean isResetPage();

    // --- names the sort-field comparison (ConditionNames) and the group levels (GroupLevel) use ---

    /** The value the groups are ranked on: the top-N value formula. */
    default AggregateFormula getSortField()
    {
        return getTopNValueFormula();
    }

    /** The rank up to which groups are kept: the top-N count. */
    default int getSortIndex()
    {
        return getTopNCount();
    }

    /** The groups are sorted on a group value where a ranking formula is set. */
    default boolean isSortOnGroup()
    {
        return getTopNValueFormula() != null;
    }

    default boolean isSortEnabled()
    {
        return hasTopN();
    }

    /** The detail of the selection: the name the groups left out are shown under. */
    default String getSortDetail()
    {
        return getOtherGroupName();
    }

    /** The number of groups taken (the top-N count). */
    default int getRepeatCount()
    {
        return getTopNCount();
    }

    /** The groups left out are kept together in one other group unless they are discarded. */
    default boolean isKeepTogether()
    {
        return !isDiscardOtherGroups();
    }

    default double getPercent()
    {
        return getTopPercentageValue();
    }
}
