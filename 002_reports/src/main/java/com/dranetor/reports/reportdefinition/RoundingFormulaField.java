/*
 * Stores a rounding setting as its int code, while formulas read and set it as a number of
 * decimals. getFormulaValue converts the stored code to decimals, and setValue converts decimals
 * back to a code.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

class RoundingFormulaField extends NumberFormula
{
    @Override
    FormulaValue getFormulaValue()
    {
        return NumberValue.fromDouble(RoundingType.fromInt(this.getIntValue()).toNDecimals());
    }

    @Override
    void setValue(final FormulaValue formulaValue)
    {
        Assert.check(formulaValue instanceof NumericValue);
        // The incoming value must be numeric, and only its int value is used.
        this.setIntValue(RoundingType.fromNDecimals(((NumericValue)formulaValue).getInt()).value());
    }

    RoundingFormulaField(final String key)
    {
        super(key);
    }

    RoundingFormulaField(final String key, final int value)
    {
        super(key, value);
    }

    /**
     * The new instance keeps the name but not the value.
     */
    @Override
    FormatProperty newInstance()
    {
        return new RoundingFormulaField(this.getName());
    }
}
