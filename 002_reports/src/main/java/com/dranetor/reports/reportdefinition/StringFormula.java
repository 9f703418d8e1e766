/*
 * String-typed format property: plain strings are wrapped in StringValue when built or set,
 * getString unwraps them, copyWith resolves the property for a cell range and newInstance gives an
 * empty copy with the same name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;

public class StringFormula extends FormatProperty {
  StringFormula(String string) {
    // Starts with an empty string value and no formulas.
    this(string, "", null, null);
  }

  StringFormula(String string, String value) {
    this(string, value, null, null);
  }

  StringFormula(String string, StringValue value) {
    super(string, value, null, null);
  }

  StringFormula(String string, String value, Formula formula, Formula unresolvedFormula) {
    super(string, StringValue.fromString(value), formula, unresolvedFormula);
  }

  StringFormula(String string, StringValue value, Formula formula, Formula unresolvedFormula) {
    super(string, value, formula, unresolvedFormula);
  }

  public FormulaValueType getType() {
    return FormulaValueType.string;
  }

  public String getString() {
    StringValue value = (StringValue) this.getValue();
    // A missing value reads as an empty string.
    return value == null ? "" : value.getString();
  }

  void setString(String value) {
    this.setValue(StringValue.fromString(value));
  }

  public StringFormula copyWith(CellRange range) throws FieldException {
    // Returns what resolve gives for the range, cast to StringFormula.
    return (StringFormula) this.resolve(range);
  }

  FormatProperty newInstance() {
    // Keeps only the name; the value is reset to an empty string and both formulas are null.
    return new StringFormula(this.getName());
  }
}
