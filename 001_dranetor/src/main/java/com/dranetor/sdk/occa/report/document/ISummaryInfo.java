/*
 * Read and write access to a report's title, author, comments, keywords and subject, plus a flag
 * for saving with a preview; SummaryInfo implements it.
 */
package com.dranetor.sdk.occa.report.document;

public interface ISummaryInfo {
	String getTitle();

	String getAuthor();

	String getComments();

	String getKeywords();

	String getSubject();

	void setTitle(String title);

	void setAuthor(String author);

	void setComments(String comments);

	void setKeywords(String keywords);

	void setSubject(String subject);

	boolean getIsSavingWithPreview();

	void setIsSavingWithPreview(boolean isSavingWithPreview);
}
