package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.encryption.EncryptionKeys;
import com.dranetor.reports.common.storage.ProgressMonitor;

/** The batches of the formula values of the saved records. */
public class FormulaBatchManager extends BatchManager {
	public FormulaBatchManager(String spilledStreamName, EncryptionKeys encryption, ProgressMonitor progress) {
		super(spilledStreamName, encryption, progress);
	}
}
