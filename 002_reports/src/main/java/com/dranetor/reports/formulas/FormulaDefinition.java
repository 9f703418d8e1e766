package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/** A formula that yields a value when evaluated in a context. */
public interface FormulaDefinition extends FormulaDefinitionBase
{
    FormulaValue evaluate(FormulaContext context) throws FormulaException;
}
