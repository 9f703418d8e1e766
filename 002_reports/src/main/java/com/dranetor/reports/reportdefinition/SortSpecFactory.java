/*
 * Declares the SortSpecFactory class, which has no fields or methods.
 */
package com.dranetor.reports.reportdefinition;

public class SortSpecFactory
{
}
