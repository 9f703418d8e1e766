package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.xml.serialization.IXMLSerializable;

public class SummaryInfo extends ModelObject implements IXMLSerializable, ISummaryInfo {
	private String m_Title;
	private Object m_Keywords;
	private Object m_Subject;
	private Object m_Author;
	private Object m_Comments;

	public String getTitle() {
		return m_Title;
	}

	public Object getSubject() {
		return m_Subject;
	}

	public Object getKeywords() {
		return m_Keywords;
	}

	public Object getComments() {
		return m_Comments;
	}

	public Object getAuthor() {
		return m_Author;
	}
}
