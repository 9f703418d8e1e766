package com.dranetor.reports.formulas;

/** The value of an operand field could not be read while a formula was evaluated. */
public class FieldValueException extends FormulaEvaluationException
{
    private static final long serialVersionUID = 1L;

    public FieldValueException(Throwable cause)
    {
        super(cause);
    }
}
