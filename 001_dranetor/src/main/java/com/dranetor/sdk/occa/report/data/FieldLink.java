/*
 * One link between two fields, joined by an operator. FieldLinks.find matches links by the names
 * of both ends, ignoring case, and skips a link if either end is null.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class FieldLink extends ModelObject implements IFieldLink {
	private IField m_FromField;
	private FieldLinkOperator m_LinkOperator;
	private IField m_ToField;

	public IField getFromField() {
		return m_FromField;
	}

	public FieldLinkOperator getLinkOperator() {
		return m_LinkOperator;
	}

	public IField getToField() {
		return m_ToField;
	}

	public void setFromField(IField fromField) {
		m_FromField = fromField;
	}

	public void setToField(IField toField) {
		m_ToField = toField;
	}

	public void setLinkOperator(FieldLinkOperator linkOperator) {
		m_LinkOperator = linkOperator;
	}
}
