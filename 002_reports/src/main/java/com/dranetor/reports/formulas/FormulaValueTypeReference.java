package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * The type an argument of a formula function takes. A number argument also takes currency values.
 */
public class FormulaValueTypeReference
{
    public static final FormulaValueTypeReference numberValue = new FormulaValueTypeReference(FormulaValueType.number);
    public static final FormulaValueTypeReference stringValue = new FormulaValueTypeReference(FormulaValueType.string);
    /** any type: an argument written as a field whose own type the function passes on */
    public static final FormulaValueTypeReference anyValue = new FormulaValueTypeReference(null);

    private final FormulaValueType valueType;

    private FormulaValueTypeReference(FormulaValueType valueType)
    {
        this.valueType = valueType;
    }

    /** The type taken; unknown for an argument of any type. */
    FormulaValueType getValueType()
    {
        return this.valueType == null ? FormulaValueType.unknown : this.valueType;
    }

    /** Whether a value of the given type may be passed; unknown types are let through. */
    boolean accepts(FormulaValueType type)
    {
        if (this.valueType == null || type == null || type == FormulaValueType.unknown || type == this.valueType)
        {
            return true;
        }
        return this.valueType == FormulaValueType.number && type.toValueType().isNumeric();
    }
}
