package com.dranetor.sdk.occa.report.data;

/**
 * A single parameter value, read as an Object, with a description.
 */
public interface IParameterFieldDiscreteValue extends IValue, IParameterFieldValue {
	Object getValue();
}
