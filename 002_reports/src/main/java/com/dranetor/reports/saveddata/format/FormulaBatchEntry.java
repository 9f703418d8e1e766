package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldReference;
import com.dranetor.reports.reportdefinition.ReadContext;

/** The batch values of a formula. */
public class FormulaBatchEntry extends BatchEntry
{
	public FormulaBatchEntry(FieldReference reference, BatchStreams owner)
	{
		super(reference, owner);
	}

	private FormulaBatchEntry(FieldDefinition field, BatchStreams owner)
	{
		super(field, owner);
	}

	/** Reads an entry written by write(); entry is not used (a new one is returned). */
	public static FormulaBatchEntry read(RecordReader reader, BatchStreams owner, BatchEntry entry, ReadContext readContext) throws ReportException
	{
		return new FormulaBatchEntry(readField(reader, readContext), owner);
	}
}
