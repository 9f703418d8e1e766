package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.saveddata.SavedDataHandler;

/** A view of a report's saved data as it stands: the handler holding it. */
public class SavedDataSnapshot {
	private final SavedDataHandler source;

	private SavedDataSnapshot(SavedDataHandler source) {
		this.source = source;
	}

	public static SavedDataSnapshot create(SavedDataHandler source) {
		return new SavedDataSnapshot(source);
	}

	public SavedDataHandler getSource() {
		return source;
	}
}
