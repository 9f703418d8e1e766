package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.saveddata.cache.SavedDataCache;
import com.dranetor.reports.saveddata.cache.SavedDataEntry;

/**
 * A saved record read as a cell range (for sorting the saved records): a field's value is found
 * through the cache (which batch, at which offset) in the record's batch manager.
 */
public class RecordSortKey extends CellRange
{
	private int recordNumber;
	private final SavedDataCache cache;
	private final boolean keepPrevious;
	private final boolean keepCurrent;
	private final BatchManager databaseBatches;
	private final BatchManager formulaBatches;
	private final RecurringBatchManager recurringBatches;

	public RecordSortKey(int recordNumber, SavedDataCache cache, boolean keepPrevious, boolean keepCurrent, BatchManager databaseBatches, BatchManager formulaBatches, RecurringBatchManager recurringBatches)
	{
		this.recordNumber = recordNumber;
		this.cache = cache;
		this.keepPrevious = keepPrevious;
		this.keepCurrent = keepCurrent;
		this.databaseBatches = databaseBatches;
		this.formulaBatches = formulaBatches;
		this.recurringBatches = recurringBatches;
	}

	public int getRecordNumber()
	{
		return recordNumber;
	}

	public void setRecordNumber(int recordNumber)
	{
		this.recordNumber = recordNumber;
	}

	/** The field's saved value in the record: a database field's or a formula's; null when it is not saved. */
	public FieldValue getFieldValue(FieldDefinition2 field) throws FieldException
	{
		SavedDataEntry entry = cache.getDatabaseField(field);
		BatchHandler batches = databaseBatches;
		if (entry == null)
		{
			entry = cache.getFormula(field);
			batches = formulaBatches;
		}
		if (entry == null || batches == null)
			return null;
		return batches.getValue(recordNumber, entry.getOffset());
	}
}
