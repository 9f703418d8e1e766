/*
 * ColourFormulaField is a format property that holds a colour as a ColourValue. Formulas see it as
 * a number: getFormulaValue turns the colour into its numeric colour reference, and setValue turns
 * a number back into a colour.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

import java.awt.Color;

public class ColourFormulaField extends FormatProperty
{

    ColourFormulaField(String s)
    {
        // With only a name given, the colour defaults to black and there are no formulas.
        this(s, Color.black, null, null);
    }

    ColourFormulaField(String name, Color color)
    {
        this(name, color, null, null);
    }

    ColourFormulaField(String name, ColourValue colourValue)
    {
        super(name, colourValue, null, null);
    }

    ColourFormulaField(String name, Color color, Formula fallbackRef, Formula primaryRef)
    {
        super(name, ColourValue.fromColor(color), fallbackRef, primaryRef);
    }

    ColourFormulaField(String name, ColourValue colourValue, Formula fallbackRef, Formula primaryRef)
    {
        super(name, colourValue, fallbackRef, primaryRef);
    }

    /**
     * The type is a number because the colour is passed to formulas as its numeric colour
     * reference.
     */
    public FormulaValueType getType()
    {
        return FormulaValueType.number;
    }

    public Color getColor()
    {
        ColourValue colourValue = (ColourValue)getValue();
        // When no value is set, the colour is null.
        return colourValue != null ? colourValue.getColor() : null;
    }

    void setColor(Color color)
    {
        setValue(ColourValue.fromColor(color));
    }

    public ColourFormulaField duplicateWith(CellRange context)
        throws FieldException
    {
        return (ColourFormulaField)resolve(context);
    }

    FormatProperty newInstance()
    {
        // The new field keeps only the name, with a black default and no formulas.
        return new ColourFormulaField(getName());
    }

    FormulaValue getFormulaValue()
    {
        return NumberValue.fromDouble(ColourValue.getColorRef((ColourValue)getValue()));
    }

    void setValue(FormulaValue value)
    {
        if(value == null)
        {
            // The cast selects the FieldValue overload, so the null value is stored instead of
            // calling this method again.
            setValue((FieldValue)null);
            return;
        } else
        {
            // Any value that is not a NumberValue fails this cast with ClassCastException.
            setValue(ColourValue.fromColorRef(((NumberValue)value).getInt()));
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
