package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;

/**
 * String formula property whose value is changed by creating a copy.
 */
public class ValueFormulaField extends StringFormula
{
  /**
   * Constructor for ValueFormulaField.
   * 
   * @param name
   */
  public ValueFormulaField(String name)
  {
    super(name);
  }

  /**
   * Constructor for ValueFormulaField.
   * 
   * @param name
   * @param value
   */
  public ValueFormulaField(String name, String value)
  {
    super(name, value);
  }

  /**
   * Constructor for ValueFormulaField.
   * 
   * @param name
   * @param stringValue
   */
  public ValueFormulaField(String name, StringValue stringValue)
  {
    super(name, stringValue);
  }

  /**
   * Constructor for ValueFormulaField with a Formula reference.
   * 
   * @param name
   * @param value
   * @param ref
   */
  public ValueFormulaField(String name, String value, Formula ref)
  {
    super(name, value, ref, null);
  }

  /**
   * Constructor for ValueFormulaField with a Formula reference.
   * 
   * @param name
   * @param stringValue
   * @param ref
   */
  public ValueFormulaField(String name, StringValue stringValue, Formula ref)
  {
    super(name, stringValue, ref, null);
  }

  /**
   * Attaches a new Formula ref.
   * 
   * @param ref
   */
  protected void attachRef(Formula ref)
  {
    attachRef(ref, false);
  }

  /**
   * @return a new ValueFormulaField with the same name. No Formula reference is
   *         attached.
   */
  FormatProperty newInstance()
  {
    return new ValueFormulaField(getName());
  }

  /**
   * Returns this object if the value passed in is equal to the existing value.
   * Otherwise a new ValueFormulaField is returned, carrying the value if it is
   * not null. The caller should be prepared for the possibility that a
   * different object may be returned.
   * 
   * @param value
   *          New value, or null.
   * @return An equivalent ValueFormulaField (if possible) with the requested value.
   */
  protected FormatProperty withValue(FormulaValue value)
  {
    // A null value never matches, so null always yields a fresh instance. Callers must use the
    // returned object, because it may or may not be this one.
    if (value != null && value.equals(getFormulaValue()))
    {
      return this;
    }
    // The copy comes from newInstance, so it carries only the name. No Formula reference is
    // carried over to it.
    FormatProperty copy = newInstance();
    // With a null value the copy keeps whatever value the name-only constructor gives it.
    if (value != null)
    {
      copy.setValue(value);
    }
    return copy;
  }
}
