/*
 * Binds a parameter field to its index and byte offset in the saved record, reading and writing
 * only the base entry's fields.
 */
package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/** The saved-data entry of a parameter field. */
public class ParameterEntry extends SavedDataEntry
{
	public ParameterEntry(FieldDefinition2 field, int index, int offset)
	{
		super(field, index, offset);
	}

	public static ParameterEntry read(RecordReader reader, ReadContext readContext) throws ReportException
	{
		// The null field and zero index and offset are overwritten by readEntry.
		ParameterEntry entry = new ParameterEntry(null, 0, 0);
		entry.readEntry(reader, readContext);
		return entry;
	}
}
