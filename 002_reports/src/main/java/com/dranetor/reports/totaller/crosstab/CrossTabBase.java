package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.totaller.StringFormatter;
import com.dranetor.reports.totaller.TotallerContext;
import com.dranetor.reports.totaller.data.DataSource;
import com.dranetor.reports.totaller.layout.FieldList;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a cross-tab's totals tree: its field list (the layout of its levels), the formatter
 * of its group names, the data source of its summaries, the totaller's services, the path of the
 * tree's root in its parent and the store of its summary records.
 */
public class CrossTabBase {
	/** Keeps the records and items written for the tree, in order. */
	public static class RecordStore {
		private final List records = new ArrayList();
		private Object output;
		private Object outputLayout;
		private boolean flushed;

		/** Where the records of the layout's level go. */
		public void setOutput(Object layout, Object output) {
			this.outputLayout = layout;
			this.output = output;
		}

		public void writeRecord(Object record, Object writer) {
			records.add(record);
			flushed = false;
		}

		public void write(Object item, Object writer) {
			records.add(item);
			flushed = false;
		}

		public void flush() {
			flushed = true;
		}

		public boolean isFlushed() {
			return flushed;
		}

		/** Starts again from what the reader holds: the kept records are dropped. */
		public void read(Object reader) {
			records.clear();
			flushed = true;
		}

		public int size() {
			return records.size();
		}

		public Object get(int index) {
			return records.get(index);
		}
	}

	protected final FieldList fieldList;
	private final StringFormatter formatter;
	private IndexPath parentPath;
	private boolean flat;
	private final DataSource dataSource;
	private final TotallerContext context;
	private final RecordStore recordStore = new RecordStore();
	private int notifiedLevel = -1;

	/** parentPath: where the tree's root lies in its parent tree (null: a root tree). */
	public CrossTabBase(FieldList fieldList, StringFormatter formatter, IndexPath parentPath, DataSource dataSource, TotallerContext context) {
		this.fieldList = fieldList;
		this.formatter = formatter;
		this.parentPath = parentPath;
		this.dataSource = dataSource;
		this.context = context;
	}

	/** flat: the tree keeps one level only; parentPath: where its root lies in its parent tree. */
	public void initialize(boolean flat, IndexPath parentPath) {
		this.flat = flat;
		this.parentPath = parentPath;
	}

	public boolean isFlat() {
		return flat;
	}

	public FieldList getFieldList() {
		return fieldList;
	}

	/** The layout of the tree's levels. */
	public FieldList getLayout() {
		return fieldList;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/** The summaries' data source as the layouts of the tree read it. */
	public DataSource getLayoutContext() {
		return dataSource;
	}

	public StringFormatter getFormatter() {
		return formatter;
	}

	public TotallerContext getContext() {
		return context;
	}

	public IndexPath getParentPath() {
		return parentPath == null ? IndexPath.EMPTY : parentPath;
	}

	public RecordStore getRecordStore() {
		return recordStore;
	}

	/** A level got a new group. */
	public void notifyLevel(int level) {
		notifiedLevel = level;
	}

	public int getNotifiedLevel() {
		return notifiedLevel;
	}

	/** Logs the tree's state with the message (debugging aid); the target may be null. */
	public void dump(Object target, String message) {
		org.apache.log4j.Logger.getLogger("com.dranetor.reports.totaller").debug(message + ": " + recordStore.size() + " records");
	}
}
