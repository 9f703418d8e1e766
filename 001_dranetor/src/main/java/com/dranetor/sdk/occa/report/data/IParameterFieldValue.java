package com.dranetor.sdk.occa.report.data;

/**
 * A parameter value that carries a description.
 */
public interface IParameterFieldValue {
	String getDescription();
}
