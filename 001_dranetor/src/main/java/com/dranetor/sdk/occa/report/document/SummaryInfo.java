/*
 * Mutable holder of a report's descriptive strings and its saving-with-preview flag, declared as
 * both ISummaryInfo and IXMLSerializable; ReportDocument's ISummaryInfo field can hold it. The
 * strings start null and the flag starts false. Every setter stores its argument unchanged, so
 * null or empty text is accepted.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.xml.serialization.IXMLSerializable;

public class SummaryInfo extends ModelObject implements IXMLSerializable, ISummaryInfo {
	private String m_Title;
	private String m_Keywords;
	private String m_Subject;
	private String m_Author;
	private String m_Comments;
	/**
	 * Stays false until setIsSavingWithPreview(true) is called.
	 */
	private boolean m_IsSavingWithPreview;

	public String getTitle() {
		return m_Title;
	}

	public String getSubject() {
		return m_Subject;
	}

	public String getKeywords() {
		return m_Keywords;
	}

	public String getComments() {
		return m_Comments;
	}

	public String getAuthor() {
		return m_Author;
	}

	public void setTitle(String title) {
		m_Title = title;
	}

	public void setAuthor(String author) {
		m_Author = author;
	}

	public void setComments(String comments) {
		m_Comments = comments;
	}

	public void setKeywords(String keywords) {
		m_Keywords = keywords;
	}

	public void setSubject(String subject) {
		m_Subject = subject;
	}

	public boolean getIsSavingWithPreview() {
		return m_IsSavingWithPreview;
	}

	public void setIsSavingWithPreview(boolean isSavingWithPreview) {
		m_IsSavingWithPreview = isSavingWithPreview;
	}
}
