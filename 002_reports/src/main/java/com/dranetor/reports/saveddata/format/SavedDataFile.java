package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.saveddata.SavedDataHandler.SavedDataListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * The saved data of a report as a file: the saved items (old: as read, new: as set since), the
 * rules and lists they were saved under, and the file's flags and mode. Its own record (type 95)
 * holds the flags, the mode and the two item counts.
 */
public class SavedDataFile
{
	private final Object dataStore;
	private final Object storage;
	private final Object cache;
	private List rules = new ArrayList();
	private List items = new ArrayList();
	private List savedItems = new ArrayList();
	private List reports = new ArrayList();
	private List conditions = new ArrayList();
	private final List listeners = new ArrayList();
	private ReportDocument report;
	private DirectoryEntry disposition;
	private boolean doubleBuffer;
	private boolean saveData;
	private boolean saveSummaries;
	private boolean headerActive;
	private boolean readOnly;
	private boolean changed;
	private boolean flushed = true;
	private int flags;
	private int mode;

	public SavedDataFile(Object dataStore, Object storage, Object cache)
	{
		this.dataStore = dataStore;
		this.storage = storage;
		this.cache = cache;
	}

	/** Starts a new file under the rules. */
	public void initialize(List rules, boolean doubleBuffer, boolean saveData, boolean saveSummaries, DirectoryEntry disposition)
	{
		this.rules = rules == null ? new ArrayList() : rules;
		this.doubleBuffer = doubleBuffer;
		this.saveData = saveData;
		this.saveSummaries = saveSummaries;
		this.disposition = disposition;
		this.items = new ArrayList();
		this.savedItems = new ArrayList();
		this.changed = false;
	}

	/** Writes the file's record: flags, mode, old and new item counts. */
	public void writeTo(ObjectWriter writer, ReportDocument report) throws ReportException
	{
		writer.startRecord(95, 1793, 4);
		writer.writeInt(flags);
		writer.writeInt(mode);
		writer.writeInt(getOldCount());
		writer.writeInt(getNewCount());
		writer.endRecord();
	}

	/** Reads the file's record written by writeTo; the items read are the old ones. */
	public void load(RecordReader reader, EncryptionKey key, ReadContext context, ReportDocument report, boolean doubleBuffer, boolean saveData, DirectoryEntry disposition) throws ReportException
	{
		this.report = report;
		this.doubleBuffer = doubleBuffer;
		this.saveData = saveData;
		this.disposition = disposition;
		readData(reader, report);
	}

	public void readData(RecordReader reader, ReportDocument report) throws ReportException
	{
		reader.startRecord(95, 1793, 2);
		flags = reader.readInt();
		mode = reader.readInt();
		int oldCount = reader.readInt();
		reader.readInt();
		reader.endRecord();
		savedItems = new ArrayList(oldCount);
		for (int i = 0; i < oldCount; i++)
			savedItems.add(null);
		items = new ArrayList();
		changed = false;
	}

	/** Writes the data: the new items become the saved ones. */
	public void writeData(ObjectWriter writer, ReportDocument report, DirectoryEntry directory) throws ReportException
	{
		if (!items.isEmpty())
			savedItems = new ArrayList(items);
		writeTo(writer, report);
		this.disposition = directory;
	}

	public int getNewCount()
	{
		return items.size();
	}

	public int getOldCount()
	{
		return savedItems.size();
	}

	public boolean isEmpty()
	{
		return items.isEmpty() && savedItems.isEmpty();
	}

	/** The summary of the group at the cell: read through the cell's range itself. */
	public CellRange getSummaryAt(CellRange firstCell, int summaryIndex)
	{
		return firstCell;
	}

	public CellRange getSummaryAt(CellRange discrete, int field, boolean retainDetail)
	{
		return discrete;
	}

	/** The items of the new data (newSize of them) and the items saved before. */
	public void setItems(int newSize, List itemList, List savedList)
	{
		items = new ArrayList(itemList.subList(0, Math.min(newSize, itemList.size())));
		savedItems = savedList == null ? new ArrayList() : new ArrayList(savedList);
		changed = true;
		flushed = false;
	}

	public void setItems(int newSize, List itemList, List savedList, boolean headerActive)
	{
		this.headerActive = headerActive;
		setItems(newSize, itemList, savedList);
	}

	public void addListener(SavedDataListener listener)
	{
		listeners.add(listener);
	}

	public boolean isFlagSet(int flag)
	{
		return (flags & flag) != 0;
	}

	public boolean hasChanges()
	{
		return changed;
	}

	/** The subreports and the conditions the data was saved for. */
	public void setLists(List reports, List conditions)
	{
		this.reports = reports;
		this.conditions = conditions;
		changed = true;
	}

	/** Drops the new items; the saved ones stay. */
	public void reset()
	{
		items = new ArrayList();
		changed = false;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setFlags(boolean readOnly, boolean headerActive)
	{
		this.readOnly = readOnly;
		this.headerActive = headerActive;
	}

	public void setReport(ReportDocument report)
	{
		this.report = report;
	}

	public void clearChanges()
	{
		changed = false;
	}

	/** Changed, or not yet flushed. */
	public boolean isDirty()
	{
		return changed || !flushed;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void flush()
	{
		flushed = true;
	}
}
