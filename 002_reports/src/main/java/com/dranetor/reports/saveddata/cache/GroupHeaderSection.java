package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;

/** The saved-data entry of a database field: its value takes a fixed number of bytes of the record. */
public class GroupHeaderSection extends SavedDataEntry
{
	private final SavedDataCache cache;

	public GroupHeaderSection(SavedDataCache cache, DatabaseFieldDefinition field, int index, int offset)
	{
		super(field, index, offset);
		this.cache = cache;
	}

	public static GroupHeaderSection read(SavedDataCache cache, RecordReader reader, ReadContext readContext) throws ReportException
	{
		GroupHeaderSection entry = new GroupHeaderSection(cache, null, 0, 0);
		entry.readEntry(reader, readContext);
		return entry;
	}
}
