package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.encryption.EncryptionKeys;
import com.dranetor.reports.common.storage.ProgressMonitor;

public class FormulaBatchManager {

	/** SavedRecordsManager.java:874 this.formulaBatches = new FormulaBatchManager(this.formulaSpilledFields.getStreamName(), th */
	public FormulaBatchManager(String arg0, EncryptionKeys arg1, ProgressMonitor arg2)
	{
		this.stringArg = arg0;
		this.encryptionKeysArg = arg1;
		this.progressMonitorArg = arg2;
	}

	/** SavedRecordsManager.java:900 this.formulaBatches = new FormulaBatchManager(null, this.encryption, this.progressMonitor); */
	public FormulaBatchManager(Object arg0, EncryptionKeys arg1, ProgressMonitor arg2)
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
