package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

/**
 * A sort of the saved records: the field sorted on, how (its sort kind), the compare mode of its
 * values and whether it is a special sort (a formula deciding whether the next sort applies).
 * Read as the field, then the sort kind code, the compare mode and the special flag.
 */
public class SortEntry {
	private FieldDefinition2 field;
	private FieldKind sortKind;
	private int compareMode;
	private boolean specialSort;

	public void read(RecordReader reader, ReadContext readContext) throws ReportException
	{
		field = readContext.readField(reader);
		sortKind = FieldKind.fromCode(reader.readInt());
		compareMode = reader.readInt();
		specialSort = reader.readBoolean();
	}

	/** Writes the entry as read reads it; the field through the report's read context. */
	public void write(ObjectWriter writer, ReportDefinitionView report) throws ReportException
	{
		report.getReadContext().writeField(field, writer);
		writer.writeInt(sortKind.getCode());
		writer.writeInt(compareMode);
		writer.writeBoolean(specialSort);
	}

	public FieldDefinition2 getField()
	{
		return field;
	}

	public FieldKind getSortKind()
	{
		return sortKind;
	}

	public int getCompareMode()
	{
		return compareMode;
	}

	public boolean isSpecialSort()
	{
		return specialSort;
	}
}
