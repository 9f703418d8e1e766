package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/**
 * Where one field's value lies in a saved record: the field, its index among the fields of its
 * kind and its byte offset in the record. Written as the field (ReadContext.writeField), the index
 * and the offset.
 */
public class SavedDataEntry implements OffsetItem, ValueItem
{
	protected FieldDefinition2 key;
	protected int index;
	protected int offset;

	public SavedDataEntry(FieldDefinition2 field, int index, int offset)
	{
		this.key = field;
		this.index = index;
		this.offset = offset;
	}

	public FieldDefinition2 getKey()
	{
		return key;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	/** Where the value starts in the saved records stream: its offset. */
	public Integer getStreamOffset()
	{
		return new Integer(offset);
	}

	public void write(ObjectWriter writer, ReadContext readContext) throws ReportException
	{
		readContext.writeField(key, writer);
		writer.writeInt(index);
		writer.writeInt(offset);
	}

	/** Reads what write() wrote into this entry. */
	protected void readEntry(RecordReader reader, ReadContext readContext) throws ReportException
	{
		key = readContext.readField(reader);
		index = reader.readInt();
		offset = reader.readInt();
	}
}
