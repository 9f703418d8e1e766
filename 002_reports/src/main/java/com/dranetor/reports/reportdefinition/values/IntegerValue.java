/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dranetor.reports.reportdefinition.values;

public class IntegerValue
{
}
