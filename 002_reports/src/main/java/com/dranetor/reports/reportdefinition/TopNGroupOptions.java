package com.dranetor.reports.reportdefinition;

/** The top-N options of a group (TopNGroupInfo implements them), as a request sets them. */
public interface TopNGroupOptions extends SortOptionsBase
{
    void setTopNCount(int n);

    void setTopPercentageValue(double percentage);

    /** The top-N value formula gives a percentage (Top %), not a count. */
    void setTopNValueFormulaForPercentage(boolean isTopNValueFormulaForPercentage);

    void setDiscardOtherGroups(boolean discardOtherGroups);

    void setWithTies(boolean withTies);

    void setOtherGroupName(String otherGroupName);

    /** The formula giving the top-N value (count or percentage); null for none. */
    void setTopNValueFormula(Formula formula);
}
