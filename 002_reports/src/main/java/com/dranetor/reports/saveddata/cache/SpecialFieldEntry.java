/*
 * Records a special field's index and byte offset in the saved record. It adds nothing to the base
 * entry, so write and read cover just the field, index and offset.
 */
package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.SpecialVarField;

/** The saved-data entry of a special field (page number, print date ...). */
public class SpecialFieldEntry extends SavedDataEntry
{
	public SpecialFieldEntry(SpecialVarField field, int index, int offset)
	{
		super(field, index, offset);
	}

	public static SpecialFieldEntry read(RecordReader reader, ReadContext readContext) throws ReportException
	{
		// Starts empty, and readEntry then fills key, index and offset from the reader.
		SpecialFieldEntry entry = new SpecialFieldEntry(null, 0, 0);
		entry.readEntry(reader, readContext);
		return entry;
	}
}
