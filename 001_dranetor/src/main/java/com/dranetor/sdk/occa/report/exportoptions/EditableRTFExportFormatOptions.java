package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/** Editable RTF: a page break after each page unless set otherwise. */
public class EditableRTFExportFormatOptions extends ModelObject implements IEditableRTFExportFormatOptions {
	private boolean m_InsertPageBreaks = true;

	public boolean getInsertPageBreaks() {
		return m_InsertPageBreaks;
	}

	public void setInsertPageBreaks(boolean insert) {
		m_InsertPageBreaks = insert;
	}
}
