package com.dranetor.reports.common.enums;

/** A flag of a report's data source. */
public enum ReportFlags {
    HAS_COMMAND_TABLE, USES_QUERY_DLL;
}
