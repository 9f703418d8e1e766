package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.saveddata.SavedDataHandler;

public class SavedDataSnapshot {

	// DataSources.java:25 return SavedDataSnapshot.create(getDataStore(ds));
	public static SavedDataSnapshot create(SavedDataHandler arg0)
	{
		return null;
	}
}
