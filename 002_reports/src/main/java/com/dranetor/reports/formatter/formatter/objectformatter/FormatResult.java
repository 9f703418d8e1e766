package com.dranetor.reports.formatter.formatter.objectformatter;

/** What formatting a report (section) gives back: the formatted section. */
public interface FormatResult extends FormattedSection {
}
