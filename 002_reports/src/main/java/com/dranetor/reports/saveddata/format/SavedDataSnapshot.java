package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.saveddata.SavedDataHandler;

public class SavedDataSnapshot {

	public static SavedDataSnapshot create(SavedDataHandler arg0)
	{
		return null;
	}
}
