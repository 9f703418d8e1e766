package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

/**
 * A format property holding a number value.
 */
public class NumberFormula2 extends FormatProperty
{

  /**
   * Creates a NumberFormula2 with the specified name and a default value of 0
   *
   * @param name is the name of the formula
   */
  NumberFormula2(String name)
  {
    // The int 0 widens to a double, so this chains to the double constructor with no formulas.
    this(name, 0);
  }

  /**
   * Creates a NumberFormula2 with the specified name and default value
   *
   * @param name the name of the formula
   * @param defaultValue the default value to store in the number formula (as a double)
   */
  NumberFormula2(String name, double defaultValue)
  {
    this(name, defaultValue, null, null);
  }

  /**
   * Creates a NumberFormula2 with the specified name and default value
   *
   * @param name is the name for the formula
   * @param value is the default value
   */
  NumberFormula2(String name, NumberValue value)
  {
    super(name, value, null, null);
  }

  /**
   * Creates a new NumberFormula2 field with a specified primary and secondary
   *
   * @param name the name of the field
   * @param base the base value if no primary or secondary formula given (as a double)
   * @param primary the primary formula
   * @param secondary the secondary formula
   */
  NumberFormula2(String name, double base, Formula primary, Formula secondary)
  {
    // The double is wrapped as a NumberValue here, so the base class stores only NumberValues.
    super(name, NumberValue.fromDouble(base), primary, secondary);
  }

  /**
   * Creates a new NumberFormula2 field with a specified primary and secondary
   *
   * @param name is the name of the field
   * @param base is the base value if no primary or secondary formula given
   * @param primary is the primary formula
   * @param secondary is the secondary formula
   */
  NumberFormula2(String name, NumberValue base, Formula primary, Formula secondary)
  {
    super(name, base, primary, secondary);
  }

  /**
   * Returns the type of this formula field (number)
   *
   * @return The type of this formula
   */
  public FormulaValueType getType()
  {

    return FormulaValueType.number;

  }

  /**
   * Returns the double value of this field
   *
   * @return The double value of this field
   */
  public double getDouble()
  {

    NumberValue v = (NumberValue) getValue();
    // A missing value reads as 0 rather than failing.
    return (v == null) ? 0. : v.getDouble();

  }

  /**
   * Sets the value of this field as a double
   *
   * @param value the value to set
   */
  void setDouble(double value)
  {

    setValue(NumberValue.fromDouble(value));

  }

  public NumberFormula2 copyFrom(CellRange context) throws FieldException
  {
    // The cast assumes resolve returns this subclass. Any other type throws ClassCastException.
    return (NumberFormula2)resolve(context);
  }

  @Override
  FormatProperty newInstance()
  {
    // The fresh instance keeps only the name. Its value resets to 0 and both formulas are null.
    return new NumberFormula2(getName());
  }
}
