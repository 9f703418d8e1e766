/*
 * A value that wraps another value, which getValue returns.
 */
package com.dranetor.sdk.occa.report.data;

public interface IConstantValue extends IValue {
	IValue getValue();
}
