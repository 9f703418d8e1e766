package com.dranetor.undomanager;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * A change that was done and can be undone and done again.
 */
public interface IUndoUnit {
	void undo() throws ReportSDKException;

	void redo() throws ReportSDKException;
}
