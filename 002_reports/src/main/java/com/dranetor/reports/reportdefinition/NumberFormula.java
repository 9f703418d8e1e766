/*
 * Holds a format property whose value is a whole number, stored as a NumberValue built from an int
 * through NumberValue.fromDouble. Constructors that take a NumberValue assert that it is integral.
 * getIntValue and setIntValue convert between int and the stored value, getInt and setInt forward
 * to them, and copy resolves the property against a cell range.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

public class NumberFormula extends FormatProperty
{

	NumberFormula(String key)
	{
		this(key, 0, null, null);
	}

	NumberFormula(String key, int value)
	{
		this(key, value, null, null);
	}

	NumberFormula(String key, NumberValue value)
	{
		super(key, value, null, null);
		CommonUtil.Assert.check(value.isIntegerValue());
	}

	NumberFormula(String key, int value, Formula newFormula, Formula defaultFormula)
	{
		super(key, NumberValue.fromDouble(value), newFormula, defaultFormula);
	}

	NumberFormula(String key, NumberValue value, Formula newFormula, Formula defaultFormula)
	{
		super(key, value, newFormula, defaultFormula);
		CommonUtil.Assert.check(value.isIntegerValue());
	}







	public FormulaValueType getType()
	{
		return FormulaValueType.number;
	}





	public int getIntValue()
	{
		NumberValue value = (NumberValue) this.getValue();
		// A missing value reads as 0; otherwise the double is cast to int, which truncates toward
		// zero, so 2.9 would give 2.
		return (value == null) ? 0 : (int) value.getDouble();
	}

	void setIntValue(int value)
	{
		this.setValue((FieldValue) NumberValue.fromDouble(value));
	}

	public NumberFormula copy(CellRange range) throws FieldException
	{
		return (NumberFormula) this.resolve(range);
	}

	FormatProperty newInstance()
	{
		return new NumberFormula(this.getName());
	}

    // The names callers use for the members above.

	public int getInt()
	{
		return getIntValue();
	}

	void setInt(int value)
	{
		setIntValue(value);
	}
}
