/*
 * ReportParameterSet declares no members, so its instances hold no state or behaviour.
 */
package com.dranetor.reports.reportdefinition;

public class ReportParameterSet
{
}
