package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/**
 * A formula bound to a context for repeated evaluation. While an expression locked for writing
 * is in use, the formula is compiled again before each evaluation, because its text may change.
 */
public class FieldExpression
{
    /** What the expression is evaluated for. */
    public static final class Mode
    {
        /** the formula's value */
        public static final Mode VALUE = new Mode();
        /** the formula's value shown as text */
        public static final Mode TEXT = new Mode();

        private Mode()
        {
        }
    }

    private final FormulaDefinitionBase formula;
    private final FormulaContext context;
    private final boolean lockedForWriting;
    private final Mode mode;

    FieldExpression(FormulaDefinitionBase formula, FormulaContext context, boolean lockedForWriting, Mode mode)
    {
        this.formula = formula;
        this.context = context;
        this.lockedForWriting = lockedForWriting;
        this.mode = mode;
    }

    /** The value, or in TEXT mode the value as a string value; null when the formula has no code. */
    public FormulaValue evaluate() throws FormulaException
    {
        FormulaService service = this.formula.getFormulaInfo().getFormulaService();
        if (this.lockedForWriting)
        {
            this.formula.getFormulaInfo().invalidate();
        }
        FormulaValue value = service.evaluate(this.formula, this.context);
        if (this.mode == Mode.TEXT && value != null && !(value instanceof com.dranetor.reports.common.value.StringValue))
        {
            return com.dranetor.reports.common.value.StringValue.fromString(value.toString());
        }
        return value;
    }
}
