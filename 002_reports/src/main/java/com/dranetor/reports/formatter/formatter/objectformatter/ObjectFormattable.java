package com.dranetor.reports.formatter.formatter.objectformatter;

/** A formatted report object (field, text, picture, chart...): a formatted page content of its own that can be exported alone. */
public interface ObjectFormattable extends FormattedPage {
}
