package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.SummaryField2;

import java.util.List;

/**
 * The saved-data entry of a summary (group) field. Its data part is the index and offset; its
 * definition is the summary field followed by the data part.
 */
public class SavedDataField extends SavedDataEntry
{
	public SavedDataField(SummaryField2 field)
	{
		super(field, 0, 0);
	}

	public SummaryField2 getSummaryField()
	{
		return (SummaryField2) key;
	}

	/** The summary differs when it is another field, or its formula no longer compiles. */
	public boolean differs(SummaryField2 field, List tableList)
	{
		return field != key || (field != null && field.getFormulaInfo() != null && !field.getFormulaInfo().hasValidCode());
	}

	public void writeData(ObjectWriter writer, ReadContext readContext) throws ReportException
	{
		writer.writeInt(index);
		writer.writeInt(offset);
	}

	/** Reads the data part written by writeData for the given summary. */
	public static SavedDataField readData(RecordReader reader, ReadContext readContext, SummaryField2 summary) throws ReportException
	{
		SavedDataField entry = new SavedDataField(summary);
		entry.index = reader.readInt();
		entry.offset = reader.readInt();
		return entry;
	}

	public void writeDefinition(ObjectWriter writer, ReadContext readContext) throws ReportException
	{
		readContext.writeField(key, writer);
		writeData(writer, readContext);
	}

	public static SavedDataField readDefinition(RecordReader reader, ReadContext readContext) throws ReportException
	{
		SummaryField2 summary = (SummaryField2) readContext.readField(reader);
		return readData(reader, readContext, summary);
	}

	public void write(ObjectWriter writer, ReadContext readContext) throws ReportException
	{
		writeDefinition(writer, readContext);
	}

	public static SavedDataField read(RecordReader reader, ReadContext readContext) throws ReportException
	{
		return readDefinition(reader, readContext);
	}
}
