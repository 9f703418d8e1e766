package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.encryption.EncryptionKeys;
import com.dranetor.reports.common.storage.ProgressMonitor;

/** The batches of the database field values of the saved records. */
public class DatabaseBatchManager extends BatchManager {
	public DatabaseBatchManager(String spilledStreamName, EncryptionKeys encryption, ProgressMonitor progress) {
		super(spilledStreamName, encryption, progress);
	}
}
