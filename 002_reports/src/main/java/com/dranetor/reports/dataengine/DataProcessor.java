package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.calculation.CalcDescriptor;
import com.dranetor.reports.common.calculation.CalculationException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formatter.formatter.objectformatter.CursorSource;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.ObjectValueSource;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.UnlinkedObject;
import com.dranetor.reports.reportdefinition.formulafunctions.builtin.FormulaFunction;
import com.dranetor.reports.totaller.CrossTabTotals;
import com.dranetor.reports.totaller.Totaller;

/**
 * What the formatter reads the data through (it also serves as the formatter's cell range): a
 * run over the records of a report part, where it stands, the values there and the processors
 * of its subreports. The record run is kept here: records are numbered from 1, the processor
 * stands on one of them (0 before the first), a filter may limit how many are read.
 */
public abstract class DataProcessor extends CellRange
{
	/** How the data is laid out on pages. */
	public static final class Flags
	{
		public final boolean paginated;
		public final boolean fitToPage;

		public Flags(boolean paginated, boolean fitToPage)
		{
			this.paginated = paginated;
			this.fitToPage = fitToPage;
		}
	}

	private Flags flags = new Flags(true, true);
	private RecordFilter filter;
	private int recordLimit = -1;
	private int current;
	private int pageNumber;

	public Flags getFlags()
	{
		return flags;
	}

	protected void setFlags(Flags flags)
	{
		this.flags = flags;
	}

	/** The number of records of the run. */
	protected abstract int getRecordCount();

	/** The records read: all, or the limit a filter set. */
	private int getReadableCount()
	{
		int count = getRecordCount();
		return recordLimit >= 0 && recordLimit < count ? recordLimit : count;
	}

	/** The number of the record the processor stands on; 0 before the first. */
	protected int getCurrentRecord()
	{
		return current;
	}

	public boolean hasRecords()
	{
		return getReadableCount() > 0;
	}

	public boolean hasNextRecord() throws DataEngineException
	{
		return current < getReadableCount();
	}

	public boolean isAtFirst() throws DataEngineException
	{
		return current == 1;
	}

	public boolean isAtLast() throws DataEngineException
	{
		return current == getReadableCount();
	}

	public boolean isExhausted() throws DataEngineException
	{
		return current >= getReadableCount();
	}

	public DataMode getDataMode()
	{
		return getRecordCount() > 0 ? DataMode.RECORDS : DataMode.NONE;
	}

	public boolean hasData()
	{
		return getDataMode() != DataMode.NONE;
	}

	/** Data of the mode can be given: the processor's own mode, or no data at all. */
	public boolean isProcessable(DataMode mode) throws DataEngineException
	{
		return mode == DataMode.NONE || mode == getDataMode();
	}

	public DataPosition getPosition() throws DataEngineException
	{
		return new DataPosition(new RecordPosition(current), current - 1);
	}

	public void setFilter(RecordFilter filter) throws DataEngineException
	{
		setFilterWithLimit(filter, -1);
	}

	/** Sets the filter; a limit of 0 or more reads at most that many records. */
	public void setFilterWithLimit(RecordFilter filter, int recordLimit) throws DataEngineException
	{
		this.filter = filter;
		this.recordLimit = recordLimit;
	}

	public RecordFilter getFilter()
	{
		return filter;
	}

	/** Moves to the record before the range's start; pageOffset is the number of its first page. */
	public void setStartingPosition(RecordRange range, int pageOffset) throws DataEngineException
	{
		current = Math.max(0, range.getStart().getRecordNumber() - 1);
		pageNumber = pageOffset;
	}

	public boolean containsPosition(RecordPosition position) throws DataEngineException
	{
		int n = position.getRecordNumber();
		return n >= 1 && n <= getReadableCount();
	}

	/** Moves to the next record and returns its position. */
	public RecordPosition nextPosition() throws DataEngineException
	{
		if (current < getReadableCount())
			current++;
		return new RecordPosition(current, current >= getReadableCount());
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public abstract String getName() throws DataEngineException;

	public abstract DataProcessor forSubreport(SubreportObject subreport, boolean forPageBoundary) throws DataEngineException;

	public abstract DataProcessor createWithOptions(DataRequest request) throws DataEngineException;

	public abstract FieldValueSource getValueSource(ReportObject object) throws DataEngineException;

	public abstract ObjectValueSource getObjectValueSource(UnlinkedObject object) throws DataEngineException;

	public abstract IndexPath getFieldValues() throws DataEngineException;

	public abstract IndexPath getDetailValues() throws DataEngineException;

	/** Applies the value at the position; advanceData moves on to the next record first. */
	public abstract boolean applyValue(IndexPath value, boolean advanceData, int lastRecordNumber) throws DataEngineException;

	public abstract IndexPath getValueByName(String name) throws DataEngineException;

	/** The row path of a record, numbered from 1 in the report's record order; null when no detail shows it. */
	public abstract IndexPath getRecordPath(int recordNumber) throws DataEngineException;

	public abstract RecordSetSource getDataContext();

	public abstract ReportSection getDataSource() throws DataEngineException;

	public abstract boolean canFormat(ReportObject object) throws DataEngineException;

	public abstract FormulaValue getFormulaValue(FieldDefinition field) throws FieldException;

	public abstract FormulaValue evaluateFormulaFunction(FormulaFunction function);

	public abstract void aggregateValues(CalcDescriptor onCalc, IndexPath value, int aggregateStyle, int ratioType, int[] activeReports) throws CalculationException;

	public abstract Totaller getTotaller(IndexPath key) throws DataEngineException;

	public abstract Totaller getTotallerAt(int recordPosition, int detailPosition, int reportNumber) throws DataEngineException;

	public abstract RowKey getCursor();

	public abstract CursorSource getCursorSource();

	public abstract IndexPath getIndexPath();

	public abstract CrossTabTotals getCrossTab(IndexPath path);

	public abstract Object getRowCursor();

	public abstract RowKey getSecondary();

	public abstract boolean isRepeatingPage();

	public abstract boolean isNullValueGrid();

	public abstract FieldValue evaluate(ReportFormula formula) throws DataEngineException;

	public abstract void writeRecordLocation(ObjectWriter writer, IndexPath path, int pageN, int numPages, int[] horizontalPages) throws SerializationException;

	public abstract DataRecord getDataRecord();

	public abstract IndexPath getPositionPath();

	public abstract void setDataSource(ObjectKey key) throws DataEngineException;
}
