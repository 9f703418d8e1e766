package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringComparisonMethod;

import java.util.Locale;

/** The owner of the formulas (a report): resolves the names a formula uses. */
public interface FormulaClient extends FormulaContext
{
    FormulaService getFormulaService();

    /** The global and shared variables. */
    FormulaVariableManager getGlobalVariableManager();

    StringComparisonMethod getStringComparisonMethod();

    Locale getLocale();

    /** The field written as fieldName in formula text (braces included), or null. */
    OperandField getFieldByFormulaForm(String fieldName);

    /** The custom function of that name, or null. */
    CustomFunctionDefinition getCustomFunctionDefinitionByName(String fieldName);
}
