package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldReference;
import com.dranetor.reports.reportdefinition.ReadContext;

/** The batch values of a database field. */
public class DbBatchEntry extends BatchEntry
{
	public DbBatchEntry(FieldReference reference, BatchStreams owner)
	{
		super(reference, owner);
	}

	private DbBatchEntry(FieldDefinition field, BatchStreams owner)
	{
		super(field, owner);
	}

	/** Reads an entry written by write(); entry is not used (a new one is returned). */
	public static DbBatchEntry read(RecordReader reader, BatchStreams owner, BatchEntry entry, ReadContext readContext) throws ReportException
	{
		return new DbBatchEntry(readField(reader, readContext), owner);
	}
}
