package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FieldValue;

/**
 * The stored form of a conditional formatting node: the formula it tests (by field id) and the
 * style values it gives when the condition holds (primary) and when it does not (alternate).
 */
public class FormatConditionSpec
{
    private FieldReference formulaId;
    private FieldValue primaryValue;
    private FieldValue alternateValue;

    public FieldReference getFormulaId()
    {
        return formulaId;
    }

    public void setFormulaId(FieldReference formulaId)
    {
        this.formulaId = formulaId;
    }

    public FieldValue getPrimaryValue()
    {
        return primaryValue;
    }

    public FieldValue getAlternateValue()
    {
        return alternateValue;
    }

    /** The style value given when the condition holds (GridLine.getSpec fills it from its primary style). */
    public void setPrimaryValue(FieldValue primaryValue)
    {
        this.primaryValue = primaryValue;
    }

    /** The style value given when the condition does not hold. */
    public void setAlternateValue(FieldValue alternateValue)
    {
        this.alternateValue = alternateValue;
    }
}
