package com.dranetor.sdk.occa.report.data;

/**
 * A parameter value with a begin and an end, each with a bound type. Only the two ends are
 * settable.
 */
public interface IParameterFieldRangeValue extends IValue {
	Object getBeginValue();
	Object getEndValue();
	RangeValueBoundType getLowerBoundType();
	RangeValueBoundType getUpperBoundType();

	void setBeginValue(Object beginValue);

	void setEndValue(Object endValue);
}
