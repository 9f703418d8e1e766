/*
 * Declares the SpecialField class, which has no fields or methods.
 */
package com.dranetor.reports.reportdefinition;

public class SpecialField
{
}
