package com.dranetor.reports.formatter.sectionformatter;

/** A formatter of the sections of a report (the parent formatter of a section being formatted). */
public interface FormatterBase {
}
