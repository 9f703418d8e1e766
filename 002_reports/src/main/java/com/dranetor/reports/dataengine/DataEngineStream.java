package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.crosstab.CrossTabValueStore;

/**
 * A stream of data the engine keeps with a report document (by stream name): the cross-tab grids
 * of its instances, its format version and whether it changed since it was written. It is
 * written as a record (type 98) holding its version.
 */
abstract class DataEngineStream
{
	/** The lowest version of the stream's format. */
	static final int MIN_VERSION = 2048;

	protected final ReportDocument document;
	protected CrossTabValueStore gridStore;
	protected boolean dirty;
	protected int version = MIN_VERSION;

	protected DataEngineStream(ReportDocument document)
	{
		this.document = document;
	}

	protected abstract String getStreamName();

	/** The instances of the document's report objects. */
	protected FieldInstanceCache getSections()
	{
		return ((DataSourceManager) document.getDocumentProvider()).getCrosstabStates();
	}

	/** Forgets the grids. */
	public void reset()
	{
		if (gridStore != null)
			gridStore.clear();
	}

	protected void ensureMinVersion() throws TotallerException
	{
		if (version < MIN_VERSION)
			version = MIN_VERSION;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/** The stream is written: it is no longer dirty. */
	public void flush()
	{
		dirty = false;
	}

	/** The cross-tab changed: its grids are computed again. */
	public void invalidate(CrossTabReportObject grid)
	{
		reset();
		dirty = true;
	}

	public void handleChange(CrossTabBase crossTab)
	{
		reset();
		dirty = true;
	}

	public void write(ObjectWriter writer) throws ReportException
	{
		writer.startRecord(98, 1793, 4);
		writer.writeInt(version);
		writer.endRecord();
		dirty = false;
	}

	public void read(RecordReader reader, ReportDocument document) throws ReportException
	{
		reader.startRecord(98, 1793, 2);
		version = reader.readInt();
		reader.endRecord();
		if (gridStore != null)
			gridStore.setVersion(version);
		dirty = false;
	}
}
