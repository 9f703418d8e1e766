package com.dranetor.reports.common;

/** The base of the report definition's elements that tell their listeners of their changes. */
public abstract class ReportElementBase extends ChangeNotifier {
}
