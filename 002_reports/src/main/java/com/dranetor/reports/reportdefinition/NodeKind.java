package com.dranetor.reports.reportdefinition;

/**
 * The kind of a format condition node (NotNullFormulaField.getNodeKind).
 */
public enum NodeKind
{
    NOT_NULL
}
