package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldReference;
import com.dranetor.reports.reportdefinition.ReadContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one field in the saved-record batches, one per record (a record without data for
 * the field keeps the value before it). Written as the field (ReadContext.writeField) and the
 * number of values.
 */
public class BatchEntry
{
	private final FieldReference reference;
	private FieldDefinition field;
	protected final BatchStreams owner;
	private final List values = new ArrayList();
	private boolean synced;

	public BatchEntry(FieldReference reference, BatchStreams owner)
	{
		this.reference = reference;
		this.owner = owner;
	}

	protected BatchEntry(FieldDefinition field, BatchStreams owner)
	{
		this.reference = null;
		this.field = field;
		this.owner = owner;
	}

	public FieldDefinition getField()
	{
		if (field == null && reference != null)
			field = (FieldDefinition) reference.getField();
		return field;
	}

	/** Keeps the value of the record at the index of the batch. */
	public void load(FieldValue value, BatchSource source, int recordIndex)
	{
		while (values.size() <= recordIndex)
			values.add(null);
		values.set(recordIndex, value);
		synced = false;
	}

	public FieldValue getValue(int recordIndex)
	{
		return recordIndex < values.size() ? (FieldValue) values.get(recordIndex) : null;
	}

	public int getValueCount()
	{
		return values.size();
	}

	/** The values loaded are complete. */
	public void sync()
	{
		synced = true;
	}

	public boolean isSynced()
	{
		return synced;
	}

	public void write(ObjectWriter writer, ReadContext readContext) throws ReportException
	{
		readContext.writeField(getField(), writer);
		writer.writeInt(values.size());
	}

	/** Reads what write() wrote: the field and the number of values; returns the field read. */
	protected static FieldDefinition readField(RecordReader reader, ReadContext readContext) throws ReportException
	{
		FieldDefinition field = (FieldDefinition) readContext.readField(reader);
		reader.readInt();
		return field;
	}
}
