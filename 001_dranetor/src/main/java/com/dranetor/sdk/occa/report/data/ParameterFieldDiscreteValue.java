package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ParameterFieldDiscreteValue extends ModelObject implements IParameterFieldDiscreteValue {
	private Object m_Value;

	public Object getValue() {
		return m_Value;
	}

	public void setValue(Object object) {
		m_Value = object;
	}
}
