package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * A group sort-order or top-N value formula. Besides its text it keeps the value it stands for
 * while it has none of its own (the default sort direction code or the top-N percentage).
 */
public class AggregateFormula extends ReportFormula
{
    private NumberValue defaultValue;

    AggregateFormula(ReportFormula other)
    {
        super(other);
    }

    AggregateFormula(FieldManagerBase fieldManager, String name, FieldDefinition.FormulaType formulaType)
    {
        super(fieldManager, name, formulaType);
    }

    /** The default value; with notify the formula is invalidated so users see the new value. */
    public void setDefaultValue(NumberValue value, boolean notify)
    {
        this.defaultValue = value;
        if (notify)
            invalidate2();
    }

    public NumberValue getAggregateInfo()
    {
        return defaultValue;
    }

    public void setAggregateInfo(NumberValue value, boolean notify)
    {
        setDefaultValue(value, notify);
    }

    public String getFormulaText()
    {
        return getText();
    }

    public FormulaInfo.Syntax getSyntax()
    {
        return getSyntax2();
    }

    public FormulaInfo.NullTreatment getOptions()
    {
        return getNullTreatment();
    }
}
