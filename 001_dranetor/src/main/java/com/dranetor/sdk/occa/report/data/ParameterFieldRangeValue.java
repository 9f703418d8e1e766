/*
 * A range parameter value: a begin value and an end value, each paired with a bound type. All four
 * start null, and the setters store what they receive without checks.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * IValue is already inherited through IParameterFieldRangeValue, so naming it again here adds
 * nothing.
 */
public class ParameterFieldRangeValue extends ModelObject implements IParameterFieldRangeValue, IValue {
	private Object m_BeginValue;
	private Object m_EndValue;
	private RangeValueBoundType m_LowerBoundType;
	private RangeValueBoundType m_UpperBoundType;

	public Object getBeginValue() {
		return m_BeginValue;
	}

	public Object getEndValue() {
		return m_EndValue;
	}

	public RangeValueBoundType getLowerBoundType() {
		return m_LowerBoundType;
	}

	public RangeValueBoundType getUpperBoundType() {
		return m_UpperBoundType;
	}

	public void setLowerBoundType(RangeValueBoundType lowerBoundType) {
		m_LowerBoundType = lowerBoundType;
	}

	public void setUpperBoundType(RangeValueBoundType upperBoundType) {
		m_UpperBoundType = upperBoundType;
	}

	public void setBeginValue(Object beginValue) {
		m_BeginValue = beginValue;
	}

	public void setEndValue(Object endValue) {
		m_EndValue = endValue;
	}
}
