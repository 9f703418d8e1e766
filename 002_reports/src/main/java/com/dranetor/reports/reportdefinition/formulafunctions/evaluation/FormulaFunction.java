/*
 * Declares an empty public class with no fields or methods.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.evaluation;

public class FormulaFunction
{
}
