package com.dranetor.reports.reportdefinition;

/** The top-N options of a group (TopNGroupInfo implements them). */
public interface TopNGroupOptions extends SortOptionsBase
{
}
