package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

import java.awt.Color;

/**
 * A colour property that formulas see as a number, stored as a ColourValue.
 */
public class ColourFormulaField extends FormatProperty
{

    /**
     * Defaults to black with no formulas.
     */
    ColourFormulaField(String s)
    {
        this(s, Color.black, null, null);
    }

    ColourFormulaField(String s, Color color)
    {
        this(s, color, null, null);
    }

    ColourFormulaField(String s, ColourValue colourvalue)
    {
        super(s, colourvalue, null, null);
    }

    ColourFormulaField(String s, Color color, Formula formula, Formula formula1)
    {
        super(s, ColourValue.fromColor(color), formula, formula1);
    }

    ColourFormulaField(String s, ColourValue colourvalue, Formula formula, Formula formula1)
    {
        super(s, colourvalue, formula, formula1);
    }

    /**
     * Reported as a number because formulas work with the colour reference value.
     */
    public FormulaValueType getType()
    {
        return FormulaValueType.number;
    }

    public Color getColor()
    {
        ColourValue colourvalue = (ColourValue)getValue();
        // A null value gives a null Color.
        return colourvalue != null ? colourvalue.getColor() : null;
    }

    void setColor(Color color)
    {
        setValue(ColourValue.fromColor(color));
    }

    /**
     * Depends on resolve returning a ColourFormulaField. The cast fails otherwise.
     */
    public ColourFormulaField duplicateWith(CellRange context)
        throws FieldException
    {
        return (ColourFormulaField)resolve(context);
    }

    /**
     * The copy keeps only the name. It starts black with no formulas.
     */
    FormatProperty newInstance()
    {
        return new ColourFormulaField(getName());
    }

    /**
     * Converts to the numeric colour reference that setValue(FormulaValue) reads back.
     */
    FormulaValue getFormulaValue()
    {
        return NumberValue.fromDouble(ColourValue.getColorRef((ColourValue)getValue()));
    }

    /**
     * Null clears the value. Any other value must be a NumberValue, or the cast fails.
     */
    void setValue(FormulaValue formulavalue)
    {
        if(formulavalue == null)
        {
            setValue((FieldValue)null);
            return;
        } else
        {
            setValue(ColourValue.fromColorRef(((NumberValue)formulavalue).getInt()));
            return;
        }
    }

    // The names callers use for the members above.

    public Color getColour()
    {
        return getColor();
    }

    void setColour(Color color)
    {
        setColor(color);
    }
}
