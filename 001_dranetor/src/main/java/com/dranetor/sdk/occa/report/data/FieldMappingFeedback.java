/*
 * Pairs the name of a source field with the target table it is mapped to; the two values are set
 * separately.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class FieldMappingFeedback extends ModelObject {
	private String m_SourceField;
	private ITable m_TargetTable;

	public void setSourceField(String sourceField) {
		m_SourceField = sourceField;
	}

	public void setTargetTable(ITable targetTable) {
		m_TargetTable = targetTable;
	}
}
