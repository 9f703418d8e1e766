/*
 * An empty public class with no fields, constructors or methods.
 */
package com.dranetor.reports.reportdefinition;

public class STRING_SPLITTER
{
}
