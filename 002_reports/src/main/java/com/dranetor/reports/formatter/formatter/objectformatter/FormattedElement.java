package com.dranetor.reports.formatter.formatter.objectformatter;

/** The formatted content of a grid cell. */
public interface FormattedElement {
}
