/*
 * A marker interface with no members; implementing it adds no methods.
 */
package com.dranetor.reports.reportdefinition;

public interface ChartLayoutProvider
{
}
