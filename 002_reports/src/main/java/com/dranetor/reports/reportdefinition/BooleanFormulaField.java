package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Represents a boolean format property.
 */
public class BooleanFormulaField extends FormatProperty
{
    /**
     * Package-level constructor for <code>BooleanFormulaField</code>, defaulting to <code>false</code>
     */
    BooleanFormulaField(String name)
    {
        // Passes no formulas, so a field made this way holds a plain false value.
        this(name, false , null, null);
    }

    /**
     * Package-level constructor for <code>BooleanFormulaField</code>
     */
    BooleanFormulaField(String name, boolean b)
    {
        this(name, b, null, null);
    }

    /**
     * Package-level constructor for <code>BooleanFormulaField</code>
     */
    BooleanFormulaField(String name, BooleanValue v)
    {
        // Unlike the boolean overloads, the value is passed on unchecked and may be null.
        super(name, v, null, null);
    }

    /**
     * Package-level constructor for <code>BooleanFormulaField</code>
     */
    BooleanFormulaField(String name, boolean b, Formula negFormula, Formula feFormula)
    {
        super(name, BooleanValue.fromBoolean(b), negFormula, feFormula);
    }

    /**
     * Package-level constructor for <code>BooleanFormulaField</code>
     */
    BooleanFormulaField(String name, BooleanValue v, Formula negFormula, Formula feFormula)
    {
        super(name, v, negFormula, feFormula);
    }

    /**
     * Returns the formula value type for this class.
     * @return the formula value type for this class (<code>FormulaValueType.bool</code>)
     */
    public FormulaValueType getType()
    {
        return FormulaValueType.bool;
    }

    /**
     * Gets the value of this field. Returns <code>false</code> if no value is set.
     */
    public boolean getBooleanValue()
    {
        BooleanValue v = (BooleanValue) getValue();
        // A missing value reads as false instead of throwing.
        return (v == null) ? false : v.getBoolean();
    }

    /**
     * package-level setter for Boolean value
     */
    void setBooleanValue(boolean b)
    {
        setValue((FieldValue) BooleanValue.fromBoolean(b));
    }

    /**
     * Return a field suitable for usage within the specified <code>CellRange</code>.
     * @param context Provides the context for the caller's object hierarchy.
     * @return Returns the field for the caller's context.
     */
    public BooleanFormulaField withContext(CellRange context) throws FieldException
    {
        // The cast holds only if resolve returns an instance of this class for the given range.
        return (BooleanFormulaField) resolve(context);
    }

    FormatProperty newInstance()
    {
        // Only the name is carried over; the new field starts at false with no formulas.
        return new BooleanFormulaField(getName());
    }

    // The names callers use for the members above.

    public boolean getBoolean()
    {
        return getBooleanValue();
    }

    void setBoolean(boolean b)
    {
        setBooleanValue(b);
    }
}
