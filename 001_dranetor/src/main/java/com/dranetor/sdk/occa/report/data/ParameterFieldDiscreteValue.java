/*
 * One parameter value of any type with an optional description. Both start null and are stored
 * exactly as given.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ParameterFieldDiscreteValue extends ModelObject implements IParameterFieldDiscreteValue {
	/**
	 * Any object, including null, is accepted; nothing checks its type.
	 */
	private Object m_Value;
	private String m_Description;

	public Object getValue() {
		return m_Value;
	}

	public void setValue(Object value) {
		m_Value = value;
	}

	public String getDescription() {
		return m_Description;
	}

	public void setDescription(String description) {
		m_Description = description;
	}
}
