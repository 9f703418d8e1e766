package com.dranetor.sdk.occa.report.document;

public interface ISummaryInfo {
	String getTitle();

	Object getAuthor();

	Object getComments();

	Object getKeywords();

	Object getSubject();
}
