package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A group path met on the formatted pages, with the names a viewer shows for it: the drill-down
 * name and the bookmark (group tree) name, either may be null. It is written as the path's depth,
 * its level indexes, then the two names.
 */
public class GroupPathInfo extends GroupPath implements Totaller {
	private final String drillName;
	private final String bookmarkName;

	public GroupPathInfo(IndexPath path, String drillName, String bookmarkName) {
		super(path);
		this.drillName = drillName;
		this.bookmarkName = bookmarkName;
	}

	public void encapsulate(FormatterState fs, ObjectWriter output) throws EncapsulationException, SerializationException {
		int[] levels = getIndexPath().toArray();
		output.writeInt(levels.length);
		for (int i = 0; i < levels.length; i++) {
			output.writeInt(levels[i]);
		}
		output.writeString(drillName);
		output.writeString(bookmarkName);
	}
}
