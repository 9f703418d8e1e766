package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.xml.serialization.IXMLSerializable;

public class SummaryInfo extends ModelObject implements IXMLSerializable, ISummaryInfo {
	private String m_Title;

	public String getTitle() {
		return m_Title;
	}
}
