package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.RecordCallback;
import com.dranetor.reports.common.encryption.EncryptionSettings;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.saveddata.SavedItem;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotalValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * The data source of a report (or of an alert over it): the records read for its parameters,
 * kept in reading order, with a cursor over them and the totals the totaller gave per group.
 */
class StandardDataSource extends RecordDataSection
{
	/** The records: each one holds a value per field of fields. */
	private final List records = new ArrayList();
	/** The fields of the records, in column order. */
	private final List fields = new ArrayList();
	/** group path -> totals given by the totaller */
	private final Map totals = new HashMap();
	/** group path -> totals tree node */
	private final Map ranges = new HashMap();
	private int current = -1;
	private boolean visible = true;
	private boolean active;
	private boolean initialized;
	private boolean locked;
	private SharedVariables.Snapshot cursorRange;
	private SavedItem savedItem;
	private final RecordCursor cursor = new RecordCursor() {
		public boolean hasNext()
		{
			return StandardDataSource.this.next();
		}
	};

	StandardDataSource(ReportDefinitionView definition, DataSourceParameters parameters, DataSourceManager manager, DirectoryEntry storage)
	{
		super(definition, parameters, manager, storage);
	}

	/**
	 * Reads a data source written with its parameters (DataSourceParameters.write) from the
	 * stream.
	 */
	static DataSection createDataSource(RecordReader reader, EncryptionSettings encryption, ReportDocument document, DirectoryEntry storage, DataSourceManager manager)
		throws DataEngineException
	{
		DataSourceParameters parameters;
		try
		{
			parameters = DataSourceParameters.load(reader, (ReportDefinitionView) document.getReportDefinition());
		}
		catch (Exception e)
		{
			throw new DataEngineException(e);
		}
		return new StandardDataSource((ReportDefinitionView) document.getReportDefinition(), parameters, manager, storage);
	}

	/**
	 * The record of the source's kind (1) and whether it has records, read by the manager, then
	 * the parameters createDataSource reads.
	 */
	void writeState(ObjectWriter writer, EncryptionSettings encryption) throws com.dranetor.reports.common.ReportException
	{
		writer.startRecord(54, 1793, 1);
		writer.writeShort(1);
		writer.writeBoolean(!records.isEmpty());
		writer.endRecord();
		getParameters().write(writer, getDefinition());
	}

	/** Makes this source an alert over the given base source. */
	void setUpAlertDataSource(DataSection base)
	{
		setAlertDataSource(new AlertDataSource(base));
	}

	/** Adds a record (a value per field) at the end. */
	void addRecord(FieldValue[] values)
	{
		records.add(values);
	}

	private boolean next()
	{
		if (current + 1 >= records.size())
			return false;
		current++;
		return true;
	}

	int getOrdinal()
	{
		return parentSection == null ? 0 : parentSection.subSections.indexOf(this) + 1;
	}

	int getFieldCount()
	{
		return fields.size();
	}

	int getGroupCount()
	{
		return getDefinition().getGroupCount();
	}

	DataInterface getDataInterface()
	{
		return getDefinition().getDataInterface();
	}

	ValueFactory getValueFactory()
	{
		return new ValueFactory() {
			public FieldValue getValue(FieldDefinition2 field)
			{
				int column = fields.indexOf(field);
				if (column < 0 || current < 0 || current >= records.size())
					return null;
				return ((FieldValue[]) records.get(current))[column];
			}
		};
	}

	RecordCursor getCursor()
	{
		return cursor;
	}

	void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	void setCursorRange(SharedVariables.Snapshot range)
	{
		this.cursorRange = range;
	}

	void reset()
	{
		current = -1;
		ready = false;
		totals.clear();
		ranges.clear();
	}

	boolean isInitialized()
	{
		return initialized;
	}

	void prepare()
	{
		initialized = true;
		current = -1;
	}

	void setActive(boolean active)
	{
		this.active = active;
	}

	boolean hasNext()
	{
		return current + 1 < records.size();
	}

	CrossTabRange getTotal(int columnOffset, int spanCount)
	{
		return (CrossTabRange) ranges.get(new IndexPath(new int[] { columnOffset, spanCount }));
	}

	CrossTabRange createTotal(int columnOffset, int spanCount, int index)
	{
		return getTotal(columnOffset, spanCount);
	}

	CrossTabRange createTotalFor(IndexPath path)
	{
		return (CrossTabRange) ranges.get(path);
	}

	void applyTotal(IndexPath path, TotalValues values)
	{
		totals.put(path, values);
	}

	CellRange applyFilter(CellRange range, int subtotalNumber)
	{
		return range;
	}

	IndexPath getSection(int sectionCode, int sectionNumber)
	{
		return new IndexPath(new int[] { sectionCode, sectionNumber });
	}

	/** The fields of the records (the same for every region). */
	List listFields(ReportSection region)
	{
		return new ArrayList(fields);
	}

	GroupSpec findHandler(IndexPath path)
	{
		return getDataSource().getGroupSpec();
	}

	/** A linked subreport reads this source when it has records. */
	boolean isRelevantTo(SubreportLink link)
	{
		return link != null && !records.isEmpty();
	}

	SharedVariables.Snapshot fetchCursor(SharedVariables.Edge edge)
	{
		return cursorRange;
	}

	/** Moves to the record; @return the record number, or -1 past the end */
	int fillRecord(int recordNumber, SummaryCache cache, boolean includeFormulas, int level, boolean skipChecks, RecordCallback.Handler callback)
	{
		if (recordNumber < 0 || recordNumber >= records.size())
		{
			if (callback != null)
				callback.set(true);
			return -1;
		}
		current = recordNumber;
		return recordNumber;
	}

	protected CrossTabCursor createSummary(int expectedCount, CrossTabReportObject xto, DetailSection context, CrossTabSource source)
	{
		return null;
	}

	protected CrossTabCursor createSummaryFromSpec(int expectedCount, CrossTabReportObject xto, CrossTabSource source)
	{
		return null;
	}

	protected boolean acceptRecord(SummaryCache cache)
	{
		return visible;
	}

	DataSection getRoot()
	{
		return parentSection == null ? this : parentSection.getRoot();
	}

	boolean isLocked()
	{
		return locked;
	}

	/** Reads records until count are there (all when force); the records are then ready. */
	void collect(int count, boolean force) throws DataEngineException
	{
		if (!ready && records.isEmpty() && fields.isEmpty() && getDataInterface().getTableCount() > 0)
			readRecords();
		if (force || records.size() >= count)
			ready = true;
	}

	/** The number of records; they are read first when they are not yet. */
	public int getRecordCount()
	{
		if (!ready)
			collect(0, true);
		return records.size();
	}

	/**
	 * Reads the values of the report's database fields from its tables, record by record, and
	 * orders the records by the report's groups (outer group first; records of one group keep
	 * the order the database gave).
	 */
	private void readRecords() throws DataEngineException
	{
		FieldManagerBase manager = getDefinition().getFieldDefinitions();
		BrowserInterface reader = DataBrowser.create(getDataInterface(), Integer.MAX_VALUE);
		for (int i = 0; i < manager.getDatabaseFieldCount(); i++)
		{
			fields.add(manager.getDatabaseField(i));
			reader.addBrowseField(manager.getDatabaseField(i).getQueryField());
		}
		if (fields.isEmpty())
			return;
		reader.open();
		try
		{
			while (reader.moveNext())
			{
				FieldValue[] values = new FieldValue[fields.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = reader.getFieldValue(reader.getBrowseFieldAt(i));
				addRecord(values);
			}
		}
		finally
		{
			reader.close();
		}
		final int groups = getDefinition().getGroupCount();
		Collections.sort(records, new Comparator() {
			public int compare(Object a, Object b)
			{
				for (int g = 0; g < groups; g++)
				{
					GroupOptions2 options = getDefinition().getGroupPair(g).getGroupOptions();
					int column = fields.indexOf(options.getConditionField());
					FieldValue x = column < 0 ? null : ((FieldValue[]) a)[column];
					FieldValue y = column < 0 ? null : ((FieldValue[]) b)[column];
					int order = x == null || y == null ? (x == null ? (y == null ? 0 : -1) : 1) : x.compareTo(y, null);
					if (order != 0)
						return options.getDirection() == FieldKind.descending ? -order : order;
				}
				return 0;
			}
		});
	}

	public void load(SavedItem item)
	{
		this.savedItem = item;
		ready = true;
	}

	public void run()
	{
		prepare();
		ready = true;
	}

	/** Writes the records from..to (exclusive), the values of the given columns of each. */
	public void writeOutput(ObjectWriter stream, IndexPath path, int from, int to, int[] columns)
		throws SerializationException
	{
		int end = Math.min(to, records.size());
		stream.writeInt(Math.max(0, end - from));
		for (int r = Math.max(0, from); r < end; r++)
		{
			FieldValue[] values = (FieldValue[]) records.get(r);
			for (int c = 0; c < columns.length; c++)
			{
				FieldValue value = values[columns[c]];
				stream.writeString(value == null ? null : value.toString());
			}
		}
	}
}
