/*
 * An empty class with no fields, constructors or methods.
 */
package com.dranetor.reports.reportdefinition;

public class ReportFooterSection
{
}
