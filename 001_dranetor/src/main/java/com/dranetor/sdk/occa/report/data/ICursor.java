package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * A position in a batch of records.
 */
public interface ICursor {
	/** Appends an empty record to the batch. */
	void addNew() throws ReportSDKException;
}
