package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Browses the saved rows of a data source: at most maxRecordsToRead rows, each a map of field to
 * value, in the order they were saved.
 */
class SavedDataBrowser extends DataBrowser
{
	private final int maxRecordsToRead;
	private final List rows = new ArrayList();
	private int current = -1;
	private boolean open;

	SavedDataBrowser(DataInterface dataSource, int maxRecordsToRead)
	{
		super(dataSource, maxRecordsToRead);
		this.maxRecordsToRead = maxRecordsToRead;
	}

	/** Adds a saved row (field -> value). */
	void addRow(Map row)
	{
		rows.add(row);
	}

	public void open() throws CrystalException
	{
		requireNotOpen();
		requireBrowseFields();
		open = true;
		current = -1;
		setRowsetOpen(true);
	}

	public void close() throws DataEngineException
	{
		open = false;
		setRowsetOpen(false);
	}

	public boolean moveNext() throws DataEngineException
	{
		requireOpen();
		if (current + 1 >= Math.min(rows.size(), maxRecordsToRead))
			return false;
		current++;
		return true;
	}

	public FieldValue getFieldValue(RecordField field) throws DataEngineException
	{
		requireOpen();
		if (current < 0 || current >= rows.size())
			return null;
		FieldValue value = (FieldValue) ((Map) rows.get(current)).get(field);
		return value == null ? null : convertValue(value);
	}

	boolean isRowsetOpen()
	{
		return open;
	}
}
