/*
 * Pairs an SQL expression field's saved position with the expression text it was saved for. write
 * appends the text after the base field, index and offset, and read restores them in that same
 * order.
 */
package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.SqlExpressionField;

/** The saved-data entry of an SQL expression field, with the expression text it was saved for. */
public class SqlExpressionEntry extends SavedDataEntry
{
	/**
	 * Not final because read() sets it after construction.
	 */
	private String expression;

	public SqlExpressionEntry(SqlExpressionField field, int index, int offset, String expression)
	{
		super(field, index, offset);
		this.expression = expression;
	}

	public String getExpression()
	{
		return expression;
	}

	public void write(ObjectWriter writer, ReadContext readContext) throws ReportException
	{
		super.write(writer, readContext);
		writer.writeString(expression);
	}

	public static SqlExpressionEntry read(RecordReader reader, ReadContext readContext) throws ReportException
	{
		SqlExpressionEntry entry = new SqlExpressionEntry(null, 0, 0, null);
		entry.readEntry(reader, readContext);
		// Read last, mirroring write(), which emits the text after super.write.
		entry.expression = reader.readString();
		return entry;
	}
}
