package com.dranetor.sdk.occa.report.data;

/**
 * Pairs a from field with a to field under a link operator; each part is readable and settable.
 */
public interface IFieldLink {
	IField getFromField();
	FieldLinkOperator getLinkOperator();
	IField getToField();
	void setFromField(IField fromField);
	void setToField(IField toField);

	void setLinkOperator(FieldLinkOperator linkOperator);
}
