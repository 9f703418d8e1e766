package com.dranetor.reports.dataengine;

/** The section instance formatting stands on. */
public interface FormattedCursor
{
    boolean isGroupHeader();

    boolean isGroupFooter();
}
