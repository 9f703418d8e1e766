package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.encryption.EncryptionKeys;
import com.dranetor.reports.common.storage.ProgressMonitor;

public class DatabaseBatchManager {

	/** SavedRecordsManager.java:870 this.databaseBatches = new DatabaseBatchManager(this.databaseSpilledFields.getStreamName(), */
	public DatabaseBatchManager(String arg0, EncryptionKeys arg1, ProgressMonitor arg2)
	{
		this.stringArg = arg0;
		this.encryptionKeysArg = arg1;
		this.progressMonitorArg = arg2;
	}

	/** SavedRecordsManager.java:896 this.databaseBatches = new DatabaseBatchManager(null, this.encryption, this.progressMonitor */
	public DatabaseBatchManager(Object arg0, EncryptionKeys arg1, ProgressMonitor arg2)
	{
		this.objectArg = arg0;
		this.encryptionKeysArg = arg1;
		this.progressMonitorArg = arg2;
	}

	private String stringArg;
	private EncryptionKeys encryptionKeysArg;
	private ProgressMonitor progressMonitorArg;
	private Object objectArg;
}
