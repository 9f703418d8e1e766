package com.dranetor.reports.reportdefinition;

/**
 * The fields of a report as a whole (the field manager is one), as checks over all fields take them.
 */
public interface FieldCollection
{
}
